/*
 * Holds the outcome of a start attempt: a status type, an optional message, and two cost values
 * that StartReporter fills only on success.
 */
package tv.miroro.record.monitor;

public class StartBean {
    public int type;
    public String message;
    public long frameCost;
    public long roomCost;

    @Override
    public String toString() {
        return "StartBean{" +
                "message='" + message + '\'' +
                ", frameCost='" + frameCost + '\'' +
                ", roomCost='" + roomCost + '\'' +
                '}';
    }
}
