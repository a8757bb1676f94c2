package unnamed;

public interface Listener {
    void onEvent(int screen, int button, int action);
}
