package report;

/**
 * The game's name, mode and level as the game last set them; read by the crash reports.
 */
public class GameState {

    private static final GameState instance = new GameState();

    private volatile String gameName = "";
    private volatile String modeName = "";
    private volatile int modeLevel;

    public static GameState getInstance() {
        return instance;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public int getModeLevel() {
        return modeLevel;
    }

    public void setModeLevel(int modeLevel) {
        this.modeLevel = modeLevel;
    }
}
