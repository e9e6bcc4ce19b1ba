// STAND-IN (sustituto) for Windows, not part of the product: starts a Spring Boot jar (the installer
// or the agent) on Linux as if on Windows, so its Swing windows open. The JDK parts that read
// os.name when first used (sockets, fonts) are loaded as Linux first; only then is os.name changed.
// A plain -Dos.name=Windows stops the JDK itself on Linux (jdk.net WindowsSocketOptions, freetype).
// Use: DISPLAY=:99 java -cp JAR stubs/ComoWindows.java [ARGS...]
public class ComoWindows {
    public static void main(String[] args) throws Throwable {
        new java.net.ServerSocket(0).close();
        java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        // Linux has no Windows look and feel; the system one falls back to Metal.
        System.setProperty("swing.systemlaf", javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
        System.setProperty("os.name", "Windows 10");
        Class.forName("org.springframework.boot.loader.JarLauncher").getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }
}
