// Stand-in for the host platform's Vector control (not the real platform).
package kd.bos.form.control;

public class Vector extends Control {
}
