package unnamed;

public final class Log
{

    public static void logError(Exception exception, String s)
    {
        if(enabled)
        {
            log(s + "^" + exception.getMessage() + "^");
            System.out.println("debug :" + s);
            exception.printStackTrace();
        }
    }

    public static void log(String s)
    {
        if(enabled)
        {
            buffer.append(s + "^");
            System.out.println("debug :" + s);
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
