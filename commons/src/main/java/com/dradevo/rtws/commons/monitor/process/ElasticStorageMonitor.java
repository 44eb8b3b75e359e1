/*
 * Reads the local search cluster's health endpoint line by line, finds the configured domain on
 * each line and takes the next space-delimited word as the cluster status. A green status ends the
 * check at once. Any other status, a line without the domain, or any exception is added as an
 * error. This method never calls setStatus; the outcome of a check is carried only by the errors
 * it adds.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.config.UserDataProperties;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class ElasticStorageMonitor extends ProcessMonitor {

    public ElasticStorageMonitor(String name) {
        super(name);
        setStartupPeriod(180000);
        setMonitorInterval(30000);
    }

    @Override
    protected void monitor() {
        BufferedReader r = null;
        try {
            URL url = new URL("http://localhost:9200/_cat/health");
            r = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            String line = "";
            while((line = r.readLine()) != null) {
                System.out.println(line);
                // The domain must be non-null, or indexOf throws and the catch below records the
                // exception message.
                String domain = UserDataProperties.getInstance().getString("RTWS_DOMAIN");
                // Skips past the domain and the single separator after it; a line without the
                // domain is reported as an error.
                if (line.indexOf(domain) < 0) {
                    addError("Cluster "+domain+" is not in the health line: "+line);
                    continue;
                }
                // Example: domain "d1" and line "x d1 green 3 3" leave "green 3 3", so status is
                // "green"; if no space follows the status, indexOf gives -1 and substring throws.
                line = line.substring(line.indexOf(domain)+domain.length()+1);
                String status = line.substring(0,line.indexOf(' '));
                if (status.equalsIgnoreCase("green")){
                    return;
                } else{
                    addError("Cluster status is "+status);
                }
            }
        } catch (MalformedURLException e) {
            addError(e.getMessage());
        } catch (Exception e) {
            addError(e.getMessage());
        } finally {
            // Runs whether the loop returned, finished or threw; closeQuietly accepts a null
            // reader and ignores close failures.
            IOUtils.closeQuietly(r);
        }
    }

}
