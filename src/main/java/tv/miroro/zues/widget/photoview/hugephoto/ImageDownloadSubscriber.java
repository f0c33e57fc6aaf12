package tv.miroro.zues.widget.photoview.hugephoto;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormatChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import tv.miroro.zues.utils.IoUtils;

/**
 * 把下载到的原始图片数据写到 target 文件，报告进度、成功（是否 GIF）或失败
 */
public abstract class ImageDownloadSubscriber extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {

    private final File target;

    public ImageDownloadSubscriber(File target) {
        this.target = target;
    }

    @Override
    public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        onProgress((int) (dataSource.getProgress() * 100));
    }

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        if (!dataSource.isFinished()) {
            return;
        }
        CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
        if (ref == null) {
            onFailure(new IllegalStateException("no image data"));
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;
        FileInputStream check = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new PooledByteBufferInputStream(ref.get());
            out = new FileOutputStream(target);
            IoUtils.copy(in, out);
            check = new FileInputStream(target);
            boolean isGif = ImageFormatChecker.getImageFormat(check) == DefaultImageFormats.GIF;
            onSuccess(target, isGif);
        } catch (Exception e) {
            onFailure(e);
        } finally {
            IoUtils.closeQuietly(in, out, check);
            CloseableReference.closeSafely(ref);
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        onFailure(dataSource.getFailureCause());
    }

    protected abstract void onProgress(int progress);

    protected abstract void onSuccess(File file, boolean isGif);

    protected abstract void onFailure(Throwable throwable);
}
