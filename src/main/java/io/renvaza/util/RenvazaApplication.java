/*
 * Base for command-line applications: start parses the -h and -c options, loads a JSON
 * configuration into the subclass's Configuration type, optionally serves Prometheus metrics over
 * HTTP, and then calls Looper.loop. The init future is completed with the parse error, or with
 * null once init has finished, so anything holding it learns whether startup got past the command
 * line. Subclasses supply the name and config class and may extend the options, command-line
 * handling or init. The order processCommandLine, init, run matters, since init reads the path
 * chosen by -c and run loops on the Looper that init prepared.
 */
package io.renvaza.util;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import io.renvaza.os.Future;
import io.renvaza.os.Handler;
import io.renvaza.os.Looper;
import io.micrometer.core.instrument.binder.jvm.JvmGcMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmMemoryMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmThreadMetrics;
import io.micrometer.core.instrument.binder.system.ProcessorMetrics;
import io.micrometer.core.instrument.binder.system.UptimeMetrics;
import io.micrometer.prometheus.PrometheusConfig;
import io.micrometer.prometheus.PrometheusMeterRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RenvazaApplication<C extends RenvazaApplication.Configuration> {
    private static final Logger log = LoggerFactory.getLogger(RenvazaApplication.class);

    protected interface ConfigParser {
        void parseConfig(String content);
    }

    /**
     * Base for configuration classes parsed by fastjson; httpServerPort picks the metrics port,
     * and validate runs right after parsing so a subclass can reject bad values by throwing, which
     * loadConfiguration turns into an exit with -1.
     */
    public static class Configuration {
        public int httpServerPort;

        public void validate() {
        }
    }

    protected static final String DEFAULT_CONFIG_FILE = "config.json";
    private final Options mOptions;
    private final Class<C> mConfigClass;
    /**
     * Completed by start, either with the command-line error or with null after init returns.
     */
    private final Future<Throwable> mInitFuture;

    /**
     * Set either by setConfiguration before init, which skips file loading, or by loadConfig.
     */
    private C mConfiguration;
    private String mConfigFile;
    private Handler mHandler;

    public abstract String getApplicationName();

    public RenvazaApplication(Class<C> configClass) {
        mOptions = buildOptions();
        mConfigClass = configClass;
        mInitFuture = new Future<>();
    }

    public final Handler getHandler() {
        return mHandler;
    }

    public final Future<Throwable> getInitFuture() {
        return mInitFuture;
    }

    public final C getConfiguration() {
        return mConfiguration;
    }

    public final void setConfiguration(C configuration) {
        mConfiguration = configuration;
    }

    protected void printHelp() {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(getApplicationName(), mOptions);
    }

    protected Options buildOptions() {
        final Options options = new Options();
        options.addOption("h", "help", false, "print this message");
        options.addOption("c", "config", true, "use given configuration file");
        return options;
    }

    protected String loadResource(String path) throws IOException {
        StringBuilder sb;
        try {
            // Reads from the classpath through this class's loader, appending a newline after each
            // line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(RenvazaApplication.class.getClassLoader().getResourceAsStream(path)));
            sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            System.err.println(String.format("Cannot load resource %s", path));
            throw e;
        }
        return sb.toString();
    }

    protected String loadFile(String path) throws IOException {
        StringBuilder sb;
        try {
            sb = new StringBuilder();
            // Files.readAllLines decodes as UTF-8 and strips line endings, so each line gets a
            // newline appended back.
            for (String line : Files.readAllLines(Paths.get(path))) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            System.err.println(String.format("Cannot read file %s", path));
            throw e;
        }
        return sb.toString();
    }

    /**
     * A file path takes precedence, and the resource path is used only when path is null; path is
     * reassigned so the error log names the source actually read. Read errors exit with -1 after
     * the loader prints a message, and any other failure, including one thrown by the parser, is
     * logged and also exits.
     */
    protected void loadConfiguration(String path, String resPath, ConfigParser parser) {
        try {
            String content;
            if (path != null) {
                content = loadFile(path);
            } else {
                path = resPath;
                content = loadResource(path);
            }
            parser.parseConfig(content);
        } catch (IOException e) {
            System.exit(-1);
        } catch (Throwable e) {
            log.error("Syntax error found in {}", path, e);
            System.exit(-1);
        }
    }

    /**
     * Joins directory and filename with a slash, e.g. dir "conf" and "app.json" give
     * "conf/app.json"; with no dir the name is looked up under resDir on the classpath.
     */
    protected void loadConfiguration(String dir, String resDir, String filename, ConfigParser parser) {
        if (dir != null) {
            loadConfiguration(dir + "/" + filename, null, parser);
        } else {
            loadConfiguration(null, resDir + "/" + filename, parser);
        }
    }

    protected final void loadConfig() {
        // The whole configuration text is logged before parsing, then fastjson maps it onto
        // mConfigClass and validate runs on the result.
        loadConfiguration(mConfigFile, DEFAULT_CONFIG_FILE, content -> {
            log.info("Loading configuration file as below\n{}", content);
            mConfiguration = JSON.parseObject(content, mConfigClass);
            mConfiguration.validate();
        });
    }

    /**
     * BasicParser reports unknown or malformed options as a ParseException, which is printed with
     * the help text and rethrown so start can record it in the init future.
     */
    public final void processCommandLine(String[] args) throws Throwable {
        try {
            CommandLine cmdLine = new BasicParser().parse(mOptions, args);
            processCommandLine(cmdLine);
        } catch (ParseException e) {
            System.err.println(e.getLocalizedMessage());
            printHelp();
            throw e;
        }
    }

    protected void processCommandLine(CommandLine cmdLine) throws Throwable {
        // Help ends the process before "-c" is read, so start() never reaches init() and run().
        if (cmdLine.hasOption('h')) {
            printHelp();
            System.exit(0);
        }

        // Without -c the path stays null and loadConfig falls back to the default resource.
        if (cmdLine.hasOption('c')) {
            mConfigFile = cmdLine.getOptionValue('c');
        }
    }

    public void init() {
        // The Looper is prepared before the Handler is created, and run later calls Looper.loop;
        // start calls init and run on the same thread.
        Looper.prepare();

        mHandler = new Handler();

        // A configuration supplied with setConfiguration skips file loading.
        if (mConfiguration == null) {
            loadConfig();
        }

        if (enablePrometheus()) {
            startPrometheus();
        }
    }

    protected boolean enablePrometheus() {
        return true;
    }

    private void startPrometheus() {
        int port = mConfiguration.httpServerPort;
        // A port of zero or less falls back to 8080; a config without httpServerPort leaves the
        // int at 0, so metrics are served on 8080.
        if (port <= 0) {
            port = 8080;
        }

        final PrometheusMeterRegistry prometheusRegistry =
                new PrometheusMeterRegistry(PrometheusConfig.DEFAULT);

        try {
            final String threadName = "prometheus";
            final String serverContext = "/actuator/" + threadName;
            final int finalPort = port;
            final HttpServer server = HttpServer.create(new InetSocketAddress(finalPort), 0);
            // Each request to this context scrapes the registry into text; the declared length is
            // the byte count of that same text, which is then written in full.
            server.createContext(serverContext, httpExchange -> {
                String response = prometheusRegistry.scrape();
                httpExchange.sendResponseHeaders(200, response.getBytes().length);
                try (OutputStream os = httpExchange.getResponseBody()) {
                    os.write(response.getBytes());
                }
            });
            // Every metric is tagged with application set to getApplicationName().
            prometheusRegistry.config().commonTags("application", getApplicationName());

            // JVM and system metrics.
            new JvmMemoryMetrics().bindTo(prometheusRegistry);
            new JvmThreadMetrics().bindTo(prometheusRegistry);
            new JvmGcMetrics().bindTo(prometheusRegistry);
            new ProcessorMetrics().bindTo(prometheusRegistry);
            new UptimeMetrics().bindTo(prometheusRegistry);

            log.info("start prometheus thread.");
            // HttpServer.start hands requests to its own background thread and returns, so this
            // thread ends right after logging.
            Thread thread = new Thread(() -> {
                server.start();
                log.info("start prometheus successfully port {},endpoint {}", finalPort, serverContext);
                log.info("prometheus thread started.");
            });
            thread.setName(threadName);
            thread.start();
        } catch (Exception e) {
            log.warn("start prometheus error.", e);
        }
    }

    public void run() {
        Looper.loop();
    }

    /**
     * On a command-line failure the error goes into the init future and the method returns without
     * calling init or run. On success the future is set to null only after init, and run is
     * entered afterwards.
     */
    public void start(String[] args) {
        try {
            processCommandLine(args);
        } catch (Throwable e) {
            mInitFuture.set(e);
            return;
        }

        init();
        mInitFuture.set(null);

        run();
    }
}
