/*
 * Wraps one Apache HttpClient for blocking GET and form POST requests that return the response
 * body as a string. Any status other than 200 closes the response stream and throws
 * ServerResponseException, and I/O failures surface as IOException. The calls block, so callers
 * here run them from AsyncTask.doInBackground.
 */
package technologies.angular.bvms.maths;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPConnectionHandler 
{
    /**
     * One client per handler, reused across that handler's calls.
     */
    private HttpClient httpclient = new DefaultHttpClient();
    
    public String getResponse(String urlFinder) throws ServerResponseException, IOException 
    {	
    	HttpResponse response = httpclient.execute(new HttpGet(urlFinder));
    	StatusLine statusLine = response.getStatusLine();
    	if(statusLine.getStatusCode() != HttpStatus.SC_OK)
        {
           // Closing the content releases the connection before the exception is thrown.
           response.getEntity().getContent().close();
           throw new ServerResponseException(statusLine.getReasonPhrase());
        } 
        else 
        {
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	response.getEntity().writeTo(out);
        	out.close();
        	// Decoded with the platform default charset.
        	String responseString = out.toString();
          	return responseString;
        }
    }

    public String postResponse(String URLFinder, List<? extends NameValuePair> nameValuePairs) throws ServerResponseException, IOException 
    {
    	HttpPost httppost = new HttpPost(URLFinder);
        // The pairs are sent as an application/x-www-form-urlencoded body.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        HttpResponse response = httpclient.execute(httppost);

        StatusLine statusLine = response.getStatusLine();
        if(statusLine.getStatusCode() != HttpStatus.SC_OK) 
        {
            response.getEntity().getContent().close();
            // The message carries the URL and the posted pairs as well as the reason phrase.
            throw new ServerResponseException(statusLine.getReasonPhrase()+" URL:"+URLFinder+" data:"+nameValuePairs.toString());
        } 
        else 
        {
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	response.getEntity().writeTo(out);
        	out.close();
        	String responseString = out.toString();
            return responseString;
        }
    }
}
