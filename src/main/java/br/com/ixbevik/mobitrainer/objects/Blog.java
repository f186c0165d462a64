package br.com.ixbevik.mobitrainer.objects;

/**
 * Holds only the status codes for the blog update flow.
 */
public class Blog {

    /**
     * Codes follow the per-type pattern: the type's base for the request, +1 success, +3 error.
     */
    public static final int UPDATE = 40;
    /** tentativa de update concluido com sucesso */
    public static final int UPDATE_SUCCESS = 41;
    /** tentativa de update concluido com erro */
    public static final int UPDATE_ERROR = 43;

}
