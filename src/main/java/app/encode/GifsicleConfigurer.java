/*
 * Fills Gifsicle.Options with the output path as both input and output, so Gifsicle rewrites the
 * encoded GIF in place. The remaining options are copied from model fields as they stand.
 */
package app.encode;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.zalvatro.nativelib.Gifsicle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class GifsicleConfigurer extends Lambda implements Function1 {
    public final String path;
    public final EditViewModel model;

    @Override
    public Object invoke(Object p1) {
        Gifsicle.Options options = (Gifsicle.Options) p1;
        options.setInputPath(this.path);
        options.setOutputPath(this.path);
        options.setGrayscale(this.model.sortFrames);
        options.setColorCount(this.model.maxSize);
        options.setLossy(this.model.keepAspect);
        options.setOptimizeLevel(this.model.optimizeLevel);

        return kotlin.Unit.INSTANCE;
    }



    public GifsicleConfigurer(String path, EditViewModel model) {
        super(1);
        this.path = path;
        this.model = model;
    }
}
