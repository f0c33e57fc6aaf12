/*
 * Holds a render time and render cost pair that StatsReporter.appendRecord writes, in that order,
 * as a render record after the current header.
 */
package com.meldavel.drarero.live.utils.stats;

public class RenderInfo{
    private long renderTime;
    private long renderCost;

    public long getRenderTime() {
        return renderTime;
    }

    public void setRenderTime(long renderTime) {
        this.renderTime = renderTime;
    }

    public Long getRenderCost() {
        return renderCost;
    }

    public void setRenderCost(long renderCost) {
        this.renderCost = renderCost;
    }
}
