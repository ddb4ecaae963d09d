package run;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Programs B and C: the game's MainActivity on the Unity stand-in; the chat SDK is reached from it by Unity's calls. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class GameRun extends ProgramRun {

    @Override
    protected String program() {
        return System.getProperty("run.program", "game");
    }

    @Override
    protected String launcher() {
        return "com.dalrolio.hymc.caohua.MainActivity";
    }
}
