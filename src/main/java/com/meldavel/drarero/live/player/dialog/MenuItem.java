/*
 * Holds one row of a dialog menu: its type, drawable and string resource ids, display flags, and
 * the listener told when the row is picked. The report dialogs build lists of these rows. They
 * later flip visible on the rows whose subtitleRes is the report string.
 */
package com.meldavel.drarero.live.player.dialog;

public class MenuItem {

    public static final int TYPE_ACTION = 1;
    public static final int TYPE_REPORT = 2;

    public int type;
    public int iconRes;
    public int titleRes;
    /**
     * Zero means no subtitle. ReportUserDialog matches this id against R.string.dialog_report to
     * find the rows it shows and hides.
     */
    public int subtitleRes;
    public boolean expandable;
    public ItemListener listener;
    public boolean visible = true;
    public boolean highlighted = false;

    public MenuItem(int type, int icon, int title,int subtitle, boolean highlighted, boolean visible, ItemListener listener) {
        this.type = type;
        this.iconRes = icon;
        this.titleRes = title;
        this.subtitleRes = subtitle;
        this.expandable = highlighted;
        this.visible = visible;
        this.listener = listener;
    }

    public MenuItem(int type, int icon, int title, int subtitle,boolean expandable, boolean visible, boolean highlighted, ItemListener listener) {
        this.type = type;
        this.iconRes = icon;
        this.titleRes = title;
        this.subtitleRes = subtitle;
        this.expandable = expandable;
        this.visible = visible;
        this.highlighted = highlighted;
        this.listener = listener;
    }

    /**
     * Rows built here get subtitleRes 0, so ReportUserDialog's show and hide loops never match
     * them.
     */
    public MenuItem(int type, int icon, int title, boolean highlighted, ItemListener listener) {
        this.type = type;
        this.iconRes = icon;
        this.titleRes = title;
        this.expandable = highlighted;
        this.listener = listener;
        subtitleRes = 0;
        visible = true;
    }

    interface ItemListener {
        /**
         * Both report dialogs share one listener across their rows and pass this index to
         * getReportType, so the index alone tells the rows apart.
         */
        void onSelected(int index);
    }
}
