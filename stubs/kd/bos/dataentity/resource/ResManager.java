// Stand-in for the low-code platform's text resources (kd.bos): the text itself, formatted with the args.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return args.length == 0 ? description : String.format(description, args);
    }
}
