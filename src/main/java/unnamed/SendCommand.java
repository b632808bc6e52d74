package unnamed;

public final class SendCommand implements Overlay {
    public final DataBuffer buffer = new DataBuffer();
    public byte mapId;
    public byte direction;
    public short hintId;
    
    private boolean sent = false;
    
    public final DataBuffer getBuffer() {
        return buffer;
    }
    
    /**
     * Flushes the connection before sending, and stores hintId in GameConfig before the send,
     * then switches to GameScreen.
     */
    public final void execute() {
        GameData.connection.flush();
        GameConfig.hintId = hintId;
        GameData.connection.send(mapId, direction);
        GameCanvas.scene.open(new GameScreen(), true);
    }
}
