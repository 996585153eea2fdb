// Stand-in of the host platform: the kinds of message boxes.
package kd.bos.form;

public enum MessageTypes {
    Default
}
