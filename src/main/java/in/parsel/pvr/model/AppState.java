package in.parsel.pvr.model;

import java.util.List;

/**
 * The app a shipment came in through and the states it stands in, as the server's appMap gives
 * them per shipment id. Callers read the app's id (6 marks the quantum app) and the first state's
 * code.
 */
public class AppState {

    private App app;
    private List<State> states;

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public List<State> getStates() {
        return states;
    }

    public void setStates(List<State> states) {
        this.states = states;
    }

    /**
     * The app itself, known here by its id only.
     */
    public static class App {

        private long appId;

        public long getAppId() {
            return appId;
        }

        public void setAppId(long appId) {
            this.appId = appId;
        }
    }
}
