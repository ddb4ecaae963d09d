package run;

import org.robolectric.annotation.GraphicsMode;

/** Program A: the SDK demo app, DemoApplication (the manifest's application) + DemoMainActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoRun extends ProgramRun {

    @Override
    protected String program() {
        return "demo";
    }

    @Override
    protected String launcher() {
        return "com.weldeno.demo.DemoMainActivity";
    }
}
