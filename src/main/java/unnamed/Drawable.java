package unnamed;

public interface Drawable {

    int getWidth();

    int getHeight();

    int getDepth();

    void render(Painter g);

    boolean isDone();
    
    void reset();

    void handleEvent(InputEvent ie);

}
