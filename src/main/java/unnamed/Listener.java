package unnamed;

public interface Listener {
    void onEvent(int screen, int button, int action);
    void pointerPressed(int x, int y);
    void keyPressed(int keyCode);
    void keyReleased(int keyCode);
    void pointerReleased(int x, int y);
}
