package com.meldavel.drarero.live.view.dialog;

import java.util.ArrayList;

/**
 * The item select dialog for areas: each option shows its language under its name, and a message
 * sits under the title.
 */
public class ItemAreaSelectDialog extends ItemSelectDialog {

    public static class SelectBean extends ItemSelectDialog.SelectBean {
        public String subtitle;
    }

    public static ItemAreaSelectDialog newInstance(ArrayList<SelectBean> items, String title, String content) {
        return fill(new ItemAreaSelectDialog(), items, title, content);
    }

    @Override
    protected CharSequence itemText(ItemSelectDialog.SelectBean bean) {
        CharSequence text = super.itemText(bean);
        String subtitle = bean instanceof SelectBean ? ((SelectBean) bean).subtitle : null;
        return subtitle == null ? text : text + "\n" + subtitle;
    }
}
