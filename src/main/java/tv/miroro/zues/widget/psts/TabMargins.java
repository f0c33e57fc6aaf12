package tv.miroro.zues.widget.psts;

/**
 * tab 内角标、文字的 margin（像素）
 */
public class TabMargins {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public TabMargins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
