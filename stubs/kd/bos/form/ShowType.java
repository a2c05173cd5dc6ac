// Stand-in for the low-code platform's ways to show a page (kd.bos).
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
