// Stand-in for GalleryFinal's configuration (repackaged cn.finalteam GalleryFinal, not served): the app-wide set-up and each pick's options.
package tv.galleryfinal;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.galleryfinal.model.PhotoInfo;

public class GalleryConfig {
    Context context;
    FrescoImageLoader imageLoader;
    ThemeConfig theme;
    boolean enabled;
    File rootDir;
    File thumbDir;

    boolean multiSelect;
    int maxSelect = 1;
    boolean enableEdit;
    boolean enableRotate;
    boolean enableCrop;
    boolean enablePreview;
    boolean enableCamera;
    int cropWidth;
    int cropHeight;
    final List<PhotoInfo> selected = new ArrayList<>();

    /** The app-wide set-up given to GalleryFinal.init. */
    public static class Builder {
        private final GalleryConfig config = new GalleryConfig();

        public Builder(Context context, FrescoImageLoader imageLoader, ThemeConfig theme) {
            config.context = context.getApplicationContext();
            config.imageLoader = imageLoader;
            config.theme = theme;
        }

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder setRootDir(File rootDir) {
            config.rootDir = rootDir;
            return this;
        }

        public Builder setThumbDir(File thumbDir) {
            config.thumbDir = thumbDir;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }

    /** The options of one pick. */
    public static class GalleryConfigBuilder {
        private final GalleryConfig config = new GalleryConfig();

        public GalleryConfigBuilder setMultiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public GalleryConfigBuilder setMaxSelect(int maxSelect) {
            config.maxSelect = maxSelect;
            return this;
        }

        public GalleryConfigBuilder setEnableEdit(boolean enableEdit) {
            config.enableEdit = enableEdit;
            return this;
        }

        public GalleryConfigBuilder setEnableRotate(boolean enableRotate) {
            config.enableRotate = enableRotate;
            return this;
        }

        public GalleryConfigBuilder setEnableCrop(boolean enableCrop) {
            config.enableCrop = enableCrop;
            return this;
        }

        public GalleryConfigBuilder setEnablePreview(boolean enablePreview) {
            config.enablePreview = enablePreview;
            return this;
        }

        public GalleryConfigBuilder setEnableCamera(boolean enableCamera) {
            config.enableCamera = enableCamera;
            return this;
        }

        public GalleryConfigBuilder setCropWidth(int cropWidth) {
            config.cropWidth = cropWidth;
            return this;
        }

        public GalleryConfigBuilder setCropHeight(int cropHeight) {
            config.cropHeight = cropHeight;
            return this;
        }

        public GalleryConfigBuilder setSelected(Collection<PhotoInfo> selected) {
            if (selected != null) {
                config.selected.addAll(selected);
            }
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
