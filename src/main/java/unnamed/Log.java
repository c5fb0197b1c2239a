package unnamed;

public final class Log
{

    public static void logError(Exception exception, String s)
    {
        if(enabled)
        {
            log((new StringBuffer(String.valueOf(s))).append("^").append(exception.getMessage()).append("^").toString());
            System.out.println((new StringBuffer("debug :")).append(s).toString());
            exception.printStackTrace();
        }
    }

    public static void log(String s)
    {
        if(enabled)
        {
            buffer.append((new StringBuffer(String.valueOf(s))).append("^").toString());
            System.out.println((new StringBuffer("debug :")).append(s).toString());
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
