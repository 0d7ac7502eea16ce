package com.sylalin.sspos.core.printer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the serial ports of the system: the drivers of type "serial" in /proc/tty/drivers and the
 * device files under /dev that belong to each.
 */
public class SerialPortFinder {

    /** "ttyS1 (serial)" for each port; empty when nothing can be read. */
    public String[] getAllDevices() {
        List<String> names = new ArrayList<>();
        for (String[] port : ports()) {
            names.add(new File(port[0]).getName() + " (" + port[1] + ")");
        }
        return names.toArray(new String[0]);
    }

    /** The device file path of each port, e.g. "/dev/ttyS1". */
    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        for (String[] port : ports()) {
            paths.add(port[0]);
        }
        return paths.toArray(new String[0]);
    }

    /** {path, driver} pairs. A line of /proc/tty/drivers is "name  /dev/root  major  minors  type". */
    private List<String[]> ports() {
        List<String[]> ports = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] w = line.trim().split(" +");
                if (w.length < 5 || !w[w.length - 1].equals("serial")) {
                    continue;
                }
                String root = w[w.length - 4];
                File[] files = new File("/dev").listFiles();
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    if (f.getAbsolutePath().startsWith(root)) {
                        ports.add(new String[]{f.getAbsolutePath(), w[0]});
                    }
                }
            }
        } catch (IOException e) {
            android.util.Log.e("SerialPortFinder", "cannot read /proc/tty/drivers: " + e.getMessage());
        }
        return ports;
    }
}
