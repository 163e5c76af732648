/*
 * Runs a traceroute by calling the system ping command once per hop, each hop in its own
 * AsyncTask. Each task's doInBackground pings at the shared ttl, parses the replying address and
 * time into a TraceHop and appends it to results. Its onPostExecute then starts the next hop,
 * pings the destination again, or uploads. The upload sends the hops as JSON through PostTask on a
 * new thread and resets results and ttl; every task reads and writes this one shared instance.
 */
package com.mitetor.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Traceroute built from repeated single pings with a growing TTL. Progress lives in this shared
 * instance: ttl is the current hop, targetAddress is the address read at hop 1, and results holds
 * one entry per hop.
 */
public class PingTraceUtils
{

    public int ttl = 1;

    public List<TraceHop> results;
    public String             targetAddress;
    public String             extra;

    public final int maxTtl = 30;

    public static final String PING_KEY    = "PING";
    public static final String FROM_UPPER  = "From";
    public static final String FROM_LOWER  = "from";
    public static final String OPEN_PAREN  = "(";
    public static final String CLOSE_PAREN = ")";
    public static final String TIME_KEY    = "time=";
    public static final String EXCEED_KEY  = "exceed";
    public static final String PERCENT_100 = "100%";

    public PingTraceUtils()
    {
        results = new ArrayList<>();
    }

    public static PingTraceUtils instance = null;

    public String address;

    /**
     * Lazily creates the shared instance, checking again inside the class lock so two first
     * callers do not both create one.
     */
    public static PingTraceUtils getInstance()
    {
        if (instance == null)
        {
            synchronized (PingTraceUtils.class)
            {
                if (instance == null)
                {
                    instance = new PingTraceUtils();
                }
            }
        }

        return instance;
    }

    /**
     * ttl is the hop ceiling for the chain and host is the host given to ping. Hops run one
     * after another, each task starting the next from onPostExecute.
     */
    public void startPing(int ttl, String host, String address)
    {
        // The first hop uses the instance's current ttl (1 after construction or an upload), not
        // the ceiling passed here.
        PingTask task = new PingTask(ttl, host);
        task.execute();

        this.address = address;
    }

    /**
     * Milliseconds from starting ping to its last output line containing "From" or "from". It is
     * never reset, so a ping without such a line keeps the previous value.
     */
    public float elapsedMs;

    private class PingTask extends AsyncTask<Void, Void, String>
    {
        public int    ttl;
        public String host;

        public PingTask(int ttl, String host)
        {
            this.ttl = ttl;
            this.host = host;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... params)
        {
            String res = "";
            try
            {
                Log.e("url is ==", host);
                res = runPing(host);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            Log.e("res is==", res);
            //get source host
            TraceHop hop;
            // Full packet loss with no time-exceeded reply records elapsedMs. Otherwise the time
            // parsed from "time=" is used only on the ceiling hop, where the destination is pinged
            // again; every other hop also records elapsedMs.
            if (res.contains(PERCENT_100) && !res.contains(EXCEED_KEY))
            {
                hop = new TraceHop("", extractSourceHost(res), elapsedMs);
            }
            else
            {
                hop = new TraceHop("", extractSourceHost(res), (getTtl() == ttl ? Float.parseFloat(extractTime(res)) : elapsedMs));
            }

            try
            {
                // Reverse lookup of the hop address for a host name. If the lookup fails, the hop
                // is still recorded, just without setHostName.
                String hostName = InetAddress.getByName(hop.getAddress()).getHostName();
                Log.e("hosname ==", hostName);
                hop.setHostName(hostName);
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }


            getResults().add(hop);
            Log.e("trace == ", hop.toString());

            return res;
        }

        @Override
        public void onPostExecute(String res)
        {
            // A failed ping returns an empty string. The chain then ends without an upload, and
            // the hop already added stays in results.
            if (!TextUtils.isEmpty(res))
            {
                // Example with ceiling 30 and the destination answering at hop 5: hops 1 to 4 take
                // the else branch. Hop 5 matches targetAddress, so ttl jumps to 30, that hop is
                // removed and the destination is pinged again. The repeat matches with ttl equal
                // to the ceiling and uploads "0". Reaching the ceiling without a match uploads
                // "1".
                if (getResults().get(getResults().size() - 1).getAddress().equals(getTargetAddress()))
                {
                    if (getTtl() < ttl)
                    {
                        Log.e("run step==", "1");
                        setTtl(ttl);
                        getResults().remove(getResults().size() - 1);

                        PingTask pingTask = new PingTask(ttl, host);
                        pingTask.execute();
                    }
                    else
                    {
                        Log.e("run step==", "2");
                        uploadTrace("0");
                    }
                }
                else
                {
                    if (getTtl() < ttl)
                    {
                        incrementTtl();
                        Log.e("run step==", "3");
                        PingTask pingTask = new PingTask(ttl, host);
                        pingTask.execute();
                    }
                    else
                    {
                        uploadTrace("1");
                    }
                }

                super.onPostExecute(res);
            }
        }
    }

    private String runPing(String host) throws IOException
    {
        // -c 1 sends one packet and -t sets its TTL, so the router at that hop answers with a
        // time-exceeded reply.
        String command = String.format("ping -c 1 -t %d ", getTtl());
        Process process = null;
        BufferedReader reader = null;

        String text = "";
        long startTime = System.nanoTime();

        Log.e("cmd == ", command + host);
        process = Runtime.getRuntime().exec(command + host);
        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String line;
        while ((line = reader.readLine()) != null)
        {
            text += line + "\n";

            if (line.contains(FROM_UPPER) || line.contains(FROM_LOWER))
                elapsedMs = (System.nanoTime() - startTime) / 1000000f;
        }

        process.destroy();

        if (text.equals(""))
        {
            // No output (ping wrote only to its error stream, e.g. an unknown host): handled as an
            // I/O failure by the catch in doInBackground.
            throw new IOException("ping printed nothing");
        }
        else if (getTtl() == 1)
        {
            // At hop 1, the destination address is read from ping's header line and kept for the
            // match in onPostExecute.
            targetAddress = extractPingAddress(text);
            Log.e("finalres is=", getTargetAddress());
        }
        return text;
    }

    private String extractSourceHost(String result)
    {
        String host = "ping failed";

        if (result.contains(FROM_UPPER))
        {
            result = result.substring(result.indexOf(FROM_UPPER) + 5);

            if (result.contains(OPEN_PAREN))
            {
                host = result.substring(result.indexOf(OPEN_PAREN) + 1, result.indexOf(CLOSE_PAREN));
            }
            else
            {
                result = result.substring(0, result.indexOf("\n"));
                host = result.substring(0, result.contains(":") ? result.indexOf(":") : result.indexOf(" "));
            }

        }
        else if (result.contains(FROM_LOWER))
        {
            result = result.substring(result.indexOf(FROM_LOWER) + 5);
            result = result.substring(0, result.indexOf("\n"));
            // "from name (addr): ..." when ping was given a host name: the address in brackets
            if (result.contains(OPEN_PAREN))
            {
                host = result.substring(result.indexOf(OPEN_PAREN) + 1, result.indexOf(CLOSE_PAREN));
            }
            else
            {
                host = result.substring(0, result.contains(":") ? result.indexOf(":") : result.indexOf(" "));
            }
        }

        return host;
    }

    private String extractPingAddress(String result)
    {
        String add = "";

        if (result.contains(PING_KEY))
        {
            add = result.substring(result.indexOf(OPEN_PAREN) + 1, result.indexOf(CLOSE_PAREN));
        }

        return add;
    }

    private String extractTime(String result)
    {
        String time = "0.00";

        // Takes the text after "time=" up to the next space, so "time=12.3 ms" gives "12.3". With
        // no time in the output it returns "0.00", which parses to 0.
        if (result.contains(TIME_KEY))
        {
            result = result.substring(result.indexOf(TIME_KEY) + 5);
            time = result.substring(0, result.indexOf(" "));
        }

        return time;
    }

    private void uploadTrace(String success)
    {
        try
        {
            // Each hop becomes an object with ip and time. The array is stored as a string under
            // traceinfo, with a fixed requestId of "1".
            JSONArray trace = new JSONArray();
            JSONObject result = new JSONObject();

            for (TraceHop each : results)
            {
                JSONObject temp = new JSONObject();
                temp.put("ip", each.getAddress());
                temp.put("time", each.getTimeMs());
                trace.put(temp);
            }

            result.put("requestId", "1");
            result.put("isSuccess", success);
            result.put("traceinfo", trace.toString());

            PostTask postTask = new PostTask(this, result);
            new Thread(postTask).start();

            Log.e("traceResult==", result.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Runs even after a JSON error, leaving the instance ready for the next startPing at hop
        // 1.
        results.clear();
        setTtl(1);
    }

    public int getTtl()
    {
        return ttl;
    }

    public void setTtl(int ttl)
    {
        this.ttl = ttl;
    }

    /**
     * Returns the value before the increment.
     */
    public int incrementTtl()
    {
        return ttl++;
    }

    public List<TraceHop> getResults()
    {
        return results;
    }

    public String getTargetAddress()
    {
        return targetAddress;
    }

    public float getElapsedMs()
    {
        return elapsedMs;
    }

}
