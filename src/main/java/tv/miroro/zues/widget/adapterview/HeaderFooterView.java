package tv.miroro.zues.widget.adapterview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * 支持 header、footer 和空视图的列表视图
 */
public interface HeaderFooterView {

    void addHeader(@NonNull View header);

    void addHeaderAt(@NonNull View header, int index);

    boolean containsHeader(View header);

    boolean isHeaderPosition(int position);

    void detachHeader(View header);

    int getHeaderCount();

    void addFooter(@NonNull View footer);

    boolean containsFooter(View footer);

    boolean isFooterPosition(int position);

    void addFooterAt(@NonNull View footer, int index);

    void detachFooter(View footer);

    int getFooterCount();

    void setEmptyView(@NonNull View emptyView);

    @Nullable
    View getEmptyView();
}
