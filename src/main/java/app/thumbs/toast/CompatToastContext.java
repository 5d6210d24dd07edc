/*
 * Lets a toast's view reach a window manager that survives a BadTokenException. The application
 * context it hands out wraps the real one, and only its window service is swapped for a proxy.
 * That proxy forwards each call and reports the toast to callback when the call fails.
 */
package app.thumbs.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The context of a toast's view on Android 7.1. Its window manager swallows the
 * BadTokenException that a toast shown after its token expired throws there, and tells the
 * callback.
 */
public class CompatToastContext extends ContextWrapper {
    /**
     * May stay null, and then a caught exception is swallowed without notice.
     */
    public ToastCallback callback;
    private final Toast toast;

    public CompatToastContext(Context base, Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        return new ContextWrapper(getBaseContext().getApplicationContext()) {
            @Override
            public Object getSystemService(String name) {
                Object service = super.getSystemService(name);
                // Every other service passes through unchanged.
                if (!WINDOW_SERVICE.equals(name))
                    return service;
                return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class[]{WindowManager.class},
                        (proxy, method, args) -> {
                            try {
                                return method.invoke(service, args);
                            } catch (InvocationTargetException e) {
                                // Method.invoke wraps what the real window manager throws, so the
                                // cause is unwrapped and rethrown for anything but a
                                // BadTokenException.
                                if (!(e.getCause() instanceof WindowManager.BadTokenException))
                                    throw e.getCause();
                                if (callback != null)
                                    callback.onBadTokenCaught(toast);
                                return null;
                            }
                        });
            }
        };
    }
}
