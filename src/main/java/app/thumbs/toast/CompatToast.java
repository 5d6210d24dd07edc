package app.thumbs.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/** A toast that shows another one, whose view was given a CompatToastContext (Android 7.1). */
public class CompatToast extends Toast {
    public static int duration = Toast.LENGTH_SHORT;
    private final Toast base;

    public CompatToast(Context context, Toast base) {
        super(context);
        this.base = base;
    }

    /** Makes the view's windows go through the given context. */
    public static void wrapContext(View view, Context context) {
        if (view == null)
            return;
        try {
            Field field = View.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(view, context);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void show() {
        base.show();
    }

    @Override
    public void cancel() {
        base.cancel();
    }

    @Override
    public View getView() {
        return base.getView();
    }

    @Override
    public void setDuration(int duration) {
        base.setDuration(duration);
    }
}
