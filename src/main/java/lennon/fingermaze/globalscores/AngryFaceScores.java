/*
 * Client for the online scoreboard. Each call builds form parameters, posts them to a PHP endpoint
 * through PostService.doPost and reads its answer from the returned Response. login() must succeed
 * first: when the status code is OK it stores the credentials and sets the logged-in flag. Every
 * scores call then checks that flag, throwing NotLoginedException if it is not set, and resends
 * the stored login and password with its request. registerUser and login post to login.php with a
 * "case" parameter, the others post to scores.php with an "operation" parameter, and checkResult
 * rejects any reply without a status before it is read.
 */
package lennon.fingermaze.globalscores;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class AngryFaceScores extends PostService
{
    /**
     * Read from the fingermaze.scores.host system property, with a built-in default. The
     * constructor takes its host as a separate argument.
     */
    public static String HOST = System.getProperty("fingermaze.scores.host", "https://scoreboard.example");
    
    private String login;
    private String password;
    
    /**
     * Set only by a successful login(); nothing here clears it.
     */
    private boolean logined = false;
    
    public AngryFaceScores(String host)
    {
        super(host);
    }
    
    /**
     * Runs before any status is read, so login() can dereference result.status.code without a null
     * check.
     */
    private void checkResult(Response response) throws IncorrectResponseException
    {
        if(response.status == null)
            throw new IncorrectResponseException("Server respond without status");
    }
    
    /**
     * Every request starts with these two parameters; callers append their own to the returned
     * mutable list.
     */
    private List<NameValuePair> prepareLogin(String login, String password)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("login", login));
        params.add(new BasicNameValuePair("password", password));
        return params;
    }
    
    /**
     * Each score field is sent as text via String.valueOf; for example, a longestLine of 12.5f
     * becomes "12.5".
     */
    public Status addScores(PostScores scores) throws NotLoginedException, ClientProtocolException, IOException, ParseException, IncorrectResponseException
    {
        if(!logined)
            throw new NotLoginedException("User is not logged in");
        List<NameValuePair> params = prepareLogin(login, password);
        params.add(new BasicNameValuePair("operation", "post"));
        params.add(new BasicNameValuePair("level", scores.level));
        params.add(new BasicNameValuePair("death", String.valueOf(scores.death)));
        params.add(new BasicNameValuePair("time", String.valueOf(scores.levelTime)));
        params.add(new BasicNameValuePair("line", String.valueOf(scores.longestLine)));
        params.add(new BasicNameValuePair("wall", String.valueOf(scores.wallTouches)));
        params.add(new BasicNameValuePair("draw", String.valueOf(scores.drawTimes)));
        params.add(new BasicNameValuePair("total", String.valueOf(scores.totalScores)));

        Response result = doPost("scores.php", params, Response.class);
        checkResult(result);
        
        return result.status;
    }
    
    public List<User> getUsers(long from, long to) throws NotLoginedException, ClientProtocolException, IOException, ParseException, IncorrectResponseException
    {
        if(!logined)
            throw new NotLoginedException("User is not logged in");
        List<NameValuePair> params = prepareLogin(login, password);
        params.add(new BasicNameValuePair("operation", "showall"));
        params.add(new BasicNameValuePair("from", String.valueOf(from)));
        params.add(new BasicNameValuePair("to", String.valueOf(to)));
        
        Response result = doPost("scores.php", params, Response.class);
        checkResult(result);
        
        // A reply with no users list gives an empty list instead of null.
        return result.users == null ? Collections.<User>emptyList() : result.users;    
    }
    
    /**
     * The login parameter names the user to show and shadows the field, so the credentials come
     * from this.login instead.
     */
    public UserLevelScores getUserLevelScores(String login, String level) throws ClientProtocolException, IOException, NotLoginedException, ParseException, IncorrectResponseException
    {
        if(!logined)
            throw new NotLoginedException("User is not logged in");
        List<NameValuePair> params = prepareLogin(this.login, password);
        params.add(new BasicNameValuePair("operation", "showlevel"));
        params.add(new BasicNameValuePair("showuser", login));
        params.add(new BasicNameValuePair("level", level));
        
        Response result = doPost("scores.php", params, Response.class);
        checkResult(result);
        
        // Returned as received, which is null when the reply has no level scores.
        return result.levelScores;
    }
    
    public User getUserScores(String login) throws ClientProtocolException, IOException, NotLoginedException, ParseException, IncorrectResponseException
    {
        if(!logined)
            throw new NotLoginedException("User is not logged in");
        List<NameValuePair> params = prepareLogin(this.login, password);
        params.add(new BasicNameValuePair("operation", "myscores"));
        params.add(new BasicNameValuePair("showuser", login));
        
        Response result = doPost("scores.php", params, Response.class);
        checkResult(result);

        // A null or empty users list counts as a bad reply; otherwise only the first user is
        // returned.
        if(result.users == null || result.users.size() <= 0)
            throw new IncorrectResponseException("User has no any scores");
        
        return result.users.get(0);
    }
    
    public List<UserLevel> getUserLevels(String login) throws ClientProtocolException, IOException, NotLoginedException, ParseException, IncorrectResponseException
    {
        if(!logined)
            throw new NotLoginedException("User is not logged in");
        List<NameValuePair> params = prepareLogin(this.login, password);
        params.add(new BasicNameValuePair("operation", "showuserlevels"));
        params.add(new BasicNameValuePair("showuser", login));
        
        Response result = doPost("scores.php", params, Response.class);
        checkResult(result);
        
        // A reply with no level list gives an empty list instead of null.
        return result.levelList == null ? Collections.<UserLevel>emptyList() : result.levelList; 
    }
    
    /**
     * Does not log in: the logged-in flag and the stored credentials stay as they were.
     */
    public Status registerUser(String login, String password) throws ClientProtocolException, IOException, ParseException, IncorrectResponseException
    {
        List<NameValuePair> params = prepareLogin(login, password);
        params.add(new BasicNameValuePair("case", "register"));
        
        Response result = doPost("login.php", params, Response.class);
        
        checkResult(result);
        
        return result.status;
    }
    
    public Status login(String login, String password) throws ClientProtocolException, IOException, ParseException, IncorrectResponseException
    {
        List<NameValuePair> params = prepareLogin(login, password);
        params.add(new BasicNameValuePair("case", "checklogin"));
        
        Response result = doPost("login.php", params, Response.class);
        
        checkResult(result);
        
        // Any code other than OK leaves earlier login state, if any, in place.
        if(result.status.code == Status.OK)
        {
            this.login = login;
            this.password = password;
            logined = true;
            return result.status;
        }
        else
            return result.status;
    }
}
