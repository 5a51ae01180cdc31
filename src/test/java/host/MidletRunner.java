package host;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.microedition.lcdui.Display;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator's own runtime: the MIDlet is started by
 * org.microemu.app.Headless (memory RMS, no display) and the test class is loaded by the
 * MIDlet's class loader, so it sees the running program's classes and resources.
 * One MIDlet a JVM: surefire forks a JVM per test class.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {

    /** the MIDlet and descriptor a test class starts, when not the program's own */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Descriptor {
        String midlet() default "com.draletix.j2me.midlet.LMMainMidlet";

        String jad() default "src/main/jad/Cricket.jad";
    }

    /** classes the test and the runner (or the emulator) must share */
    private static final String[] SHARED = {"org.junit.Test", "org.junit.Before", "org.junit.After",
        "org.junit.BeforeClass", "org.junit.AfterClass", "org.junit.runner.RunWith",
        "host.MidletRunner", "host.MidletRunner$Descriptor",
        "org.microemu.cldc.sms.Connection", "standin.StandInServer", "standin.BillingStandIn",
        "standin.PaymentStandIn", "standin.AdvertStandIn"};

    private static MIDletClassLoader loader;

    public MidletRunner(Class<?> klass) throws Exception {
        super(load(klass));
    }

    private static synchronized Class<?> load(Class<?> klass) throws Exception {
        if (loader == null) {
            Descriptor d = klass.getAnnotation(Descriptor.class);
            String midlet = d == null ? "com.draletix.j2me.midlet.LMMainMidlet" : d.midlet();
            String jad = d == null ? "src/main/jad/Cricket.jad" : d.jad();
            final String[] args = {midlet, "--propertiesjad", jad,
                "--device", "org/microemu/device/resizable/device240x320.xml"};
            // startApp may wait for the user (a notice to confirm): the test plays the user
            new Thread("host") {
                public void run() {
                    Headless.main(args);
                }
            }.start();
            // started: the MIDlet has shown its first screen
            for (int i = 0; i < 400 && (MIDletBridge.getCurrentMIDlet() == null
                    || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null); i++) {
                Thread.sleep(25);
            }
            loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            for (int i = 0; i < SHARED.length; i++) {
                loader.disableClassPreporcessing(SHARED[i]);
            }
        }
        loader.addClassURL(klass.getName());
        return Class.forName(klass.getName(), true, loader);
    }
}
