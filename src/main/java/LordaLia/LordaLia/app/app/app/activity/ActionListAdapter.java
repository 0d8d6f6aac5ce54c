/*
 * Wraps one Class object so its public methods and fields can be reached by name through
 * reflection. Each lookup goes through getMethod or getField, so only public members, inherited
 * ones included, are found. Any failure is printed and turns into a null result rather than an
 * exception.
 */
package LordaLia.LordaLia.app.app.app.activity;

public class ActionListAdapter {
    /**
     * Fixed at construction; every call resolves names against this class.
     */
    public final Class<?> clazz;

    public Object invokeMethod(Object instance, String method) {
        try {
            return clazz.getMethod(method).invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object invokeMethod(Object instance, String method, Class<?>[] paramClass, Object[] paramValue) {
        try {
            return clazz.getMethod(method, paramClass).invoke(instance, paramValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void callStatic(String method, Class<?>[] paramClass, Object[] paramValue) {
        invokeStatic(method, paramClass, paramValue);
    }

    public void callStatic(String method) {
        callStatic(method, new Class[0], new Object[0]);
    }

    public Object invokeStatic(String method, Class<?>[] paramClass, Object[] paramValue) {
        // A null instance only works for static methods; an instance method fails here, and the
        // failure yields null.
        return invokeMethod(null, method, paramClass, paramValue);
    }

    public Object getField(Object instance, String field) {
        Object cls = null;
        try {
            cls = clazz.getField(field).get(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cls;
    }

    public ActionListAdapter(Class<?> clazz) {
        this.clazz = clazz;
    }

    public ActionListAdapter(String className) throws ClassNotFoundException {
        clazz = Class.forName(className);
    }
}
