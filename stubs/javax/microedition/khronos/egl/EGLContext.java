/*
 * Device GL stand-in for running under Robolectric, the app's host here, which has no GL driver:
 * it replaces the platform's EGLContext so that libGDX's Android backend can start. getEGL()
 * answers every EGL10 call with true, 0 or null, and eglChooseConfig with one config. No frame is
 * drawn through it.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // args[4] is eglChooseConfig's num_config array, so a count of one is
                    // reported, but the configs array is never filled and its entries stay null.
                    if (method.getName().equals("eglChooseConfig") && args[4] != null) {
                        ((int[]) args[4])[0] = 1;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return true;
                    if (type == int.class) return 0;
                    return null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
