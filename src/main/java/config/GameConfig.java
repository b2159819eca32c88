package config;

import common.ConfigStore;

/** The game's own settings. */
public class GameConfig {

    /** The game's id on the maker's servers (setting GAME_ID). */
    public static String getGameId() {
        return ConfigStore.getInstance().getString("GAME_ID", "");
    }
}
