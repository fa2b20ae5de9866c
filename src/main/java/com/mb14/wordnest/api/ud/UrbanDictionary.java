package com.mb14.wordnest.api.ud;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class UrbanDictionary {

    private static UrbanDictionaryService service;
    /**
     * Retrofit requires the base URL to end with "/".
     */
    private static String baseUrl = "http://api.urbandictionary.com/";

    /**
     * The interface which provides methods to make UrbanDictionary api calls
     */
    public interface UrbanDictionaryService {

        /**
         * The leading "/" resolves the path from the host root, so any path in baseUrl is ignored.
         * The term is sent URL-encoded as ?term=.
         */
        @GET("/v0/define")
        Call<Term> term(@Query("term") String term);
    }

    /**
     * Get the Urban Dictionary Service. This service is used to perform queries to the UD api.
     * @return the Service object
     */
    public static UrbanDictionaryService getService() {
        // Built on the first call and reused by every later one. The Gson converter turns the
        // response body into a Term.
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(UrbanDictionaryService.class);
        }
        return service;
    }


}
