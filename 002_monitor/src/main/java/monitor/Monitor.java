package monitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;

public class Monitor {
    private static String port;
    public static PortChecker portChecker;
    private static String cmdArgs = ""; 
                        
    public static void main(String[] args) {
        port = args[0];
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("args.txt"));
            // Only the first line becomes the command.
            cmdArgs = in.readLine();
        } catch (IOException e) {
            System.out.println("Unable to read args.txt: " + e.getMessage());
            return;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {}
        }
        portChecker = new PortChecker(port);
        portChecker.start();
    }
    
    static class PortChecker extends Thread {
        boolean run = true;
        int port;
        
        public PortChecker(String _port) {
            port = Integer.parseInt(_port);
        }
        
        // Retries until the port can be bound, then launches the server command and echoes its output.
        @Override
        public void run() {
            while (run) {
                try {  
                    // Binding then closing tests whether the port is free; while something holds
                    // it, the bind throws and the loop retries.
                    ServerSocket ss = new ServerSocket(port);  
                    ss.close();  
                    // The server is started once: an error from here on ends the loop.
                    run = false;
                    System.out.println("Running Server");
                    // Its error output goes with its output, so neither pipe fills up.
                    Process p = new ProcessBuilder(cmdArgs.trim().split("\\s+")).redirectErrorStream(true).start();
                    InputStream istr = p.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(istr));  
                    String str;  
                    // readLine returns null only when the process closes its output, so this
                    // blocks until then.
                    while ((str = br.readLine()) != null)  
                      System.out.println(str);
                } catch(IOException e) {
                    // Only a taken port is tried again.
                    if (!run) {
                        System.out.println(e.getMessage());
                    }
                }
              }  
            }
        }
}
