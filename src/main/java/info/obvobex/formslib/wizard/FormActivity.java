package info.obvobex.formslib.wizard;

/**
 * The form screens' renderer setting. forceNativeForms asks for the native screens; FormActivity2 is the only
 * renderer this library has and is native, so the setting is only kept and shown (debug settings).
 */
public class FormActivity {
    public static boolean forceNativeForms = false;

    public static void setForceNativeForms(boolean force) {
        forceNativeForms = force;
    }
}
