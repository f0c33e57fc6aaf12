package tv.miroro.zues.widget.adapterview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PtrRefreshRecyclerViewTest {

    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>();

        void addPage() {
            int start = items.size();
            for (int i = 0; i < 20; i++) {
                items.add("item " + (start + i));
            }
            notifyItemRangeInserted(start, 20);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private int loads;

    @Before
    public void initFresco() {
        // The list pauses and resumes image loading while it scrolls.
        if (!Fresco.hasBeenInitialized()) {
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            SoLoader.setInTestMode();
            Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).experiment().setNativeCodeDisabled(true).build());
        }
    }

    /**
     * Scrolls to the end and reports the list as settled there, as a fling that stops would.
     */
    private static void settleAtEnd(PtrRefreshRecyclerView view, Adapter adapter) throws Exception {
        RecyclerView list = view.getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(view);
        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(list, 0, 10);
        Method state = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        state.setAccessible(true);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
    }

    @Test
    public void nextPageIsAskedOncePerPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PtrRefreshRecyclerView view = new PtrRefreshRecyclerView(activity);
        // Built in code, not inflated: let the pull layout find its header and list as after inflation.
        Method finishInflate = android.view.View.class.getDeclaredMethod("onFinishInflate");
        finishInflate.setAccessible(true);
        finishInflate.invoke(view);
        activity.setContentView(view);
        view.setLayoutManager(new LinearLayoutManager(activity));
        final Adapter adapter = new Adapter();
        adapter.addPage();
        view.setAdapter(adapter);
        view.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        layout(view);

        settleAtEnd(view, adapter);
        assertEquals(1, loads);
        // Still loading that page: settling at the end again asks for nothing.
        settleAtEnd(view, adapter);
        assertEquals(1, loads);

        // The page arrives; the end of the longer list asks for the next one.
        adapter.addPage();
        settleAtEnd(view, adapter);
        assertEquals(2, loads);
        settleAtEnd(view, adapter);
        assertEquals(2, loads);
    }
}
