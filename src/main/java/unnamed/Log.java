/*
 * Debug logger. While enabled, which the static initializer sets, each message is appended with a
 * '^' terminator to an in-memory buffer and printed with a "debug :" prefix; logError also records
 * the exception message and prints the stack trace.
 */
package unnamed;

public final class Log
{

    public static void logError(Exception exception, String message)
    {
        if(enabled)
        {
            log(message + "^" + exception.getMessage() + "^");
            System.out.println("debug :" + message);
            exception.printStackTrace();
        }
    }

    public static void log(String message)
    {
        if(enabled)
        {
            buffer.append(message + "^");
            System.out.println("debug :" + message);
        }
    }

    private static StringBuffer buffer;
    private static boolean enabled;

    static 
    {
        buffer = new StringBuffer("");
        enabled = true;
    }
}
