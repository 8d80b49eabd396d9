/*
 * Sends URL-encoded form posts to a page under a base host and turns the JSON reply into an object
 * of the requested class, using the shared Gson instance JsonRegistrator.JSON. Each call builds
 * its own HTTP client and shuts it down at the end, so no connection is kept between calls.
 */
package lennon.fingermaze.globalscores;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.google.gson.JsonParseException;

/**
 * Posts a form to a page of the host and reads the JSON answer into the asked type.
 */
public class PostService
{
    private String host;
    
    public PostService(String host)
    {
        this.host = host;
    }
    
    /**
     * A status of 300 or more is a ClientProtocolException; an answer that is not the asked JSON
     * is a ParseException.
     */
    protected <T> T doPost(String page, List<NameValuePair> params, Class<T> type) throws ClientProtocolException, IOException, ParseException
    {
        DefaultHttpClient client = new DefaultHttpClient();
        try
        {
            HttpPost post = new HttpPost(host + "/" + page);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // The body is read before the status check. A missing entity becomes an empty string,
            // which Gson reads as null, so it ends in "Empty answer".
            String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            if(code >= 300)
                throw new ClientProtocolException("Server answered " + code + " " + response.getStatusLine().getReasonPhrase());
            T result;
            try
            {
                result = JsonRegistrator.JSON.fromJson(body, type);
            }
            catch(JsonParseException e)
            {
                throw new ParseException("Incorrect answer: " + e.getMessage());
            }
            // Gson gives null for an empty body or a literal null, so callers never get a null
            // result.
            if(result == null)
                throw new ParseException("Empty answer");
            return result;
        }
        finally
        {
            // This runs after a return and after each exception, so the client's connections are
            // always released.
            client.getConnectionManager().shutdown();
        }
    }
}
