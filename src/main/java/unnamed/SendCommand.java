package unnamed;

public final class SendCommand implements Overlay {
    public final DataBuffer buffer = new DataBuffer();
    public byte typeId;
    public byte subId;
    public short argument;
    
    private boolean sent = false;
    
    public final DataBuffer getBuffer() {
        return buffer;
    }
    
    /**
     * Flushes the connection before sending, and stores argument in GameConfig before the send,
     * then switches to GameScreen.
     */
    public final void execute() {
        GameData.connection.flush();
        GameConfig.stringCount = argument;
        GameData.connection.send(typeId, subId);
        GameCanvas.scene.open(new GameScreen(), true);
    }
}
