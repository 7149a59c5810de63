// Stand-in for the host platform's client proxy (not the real platform): calls a method of a control on the page.
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);
}
