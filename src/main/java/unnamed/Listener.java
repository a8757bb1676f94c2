/*
 * Callback set for a screen: general events plus key and pointer press and release.
 */
package unnamed;

public interface Listener {
    void onEvent(int action, int param1, int param2);
    void pointerPressed(int x, int y);
    void keyPressed(int keyCode);
    void keyReleased(int keyCode);
    void pointerReleased(int x, int y);
}
