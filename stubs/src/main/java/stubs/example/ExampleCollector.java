// The example collector: plays the host's part, no more. It loads the adapter class by name, builds the
// adapter instance's configuration from a properties file, calls onDescribe, onTest, onConfigure,
// onDiscover, then onCollect for the given number of cycles, and prints what each call returned or published.
// Run: ExampleCollector <adapter instance properties> <cycles>
package stubs.example;

import com.integrien.alive.common.adapter3.AdapterBase;
import com.integrien.alive.common.adapter3.DiscoveryParam;
import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.TestParam;
import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.integrien.alive.common.adapter3.config.ResourceConfig;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

public class ExampleCollector {

    private static final String[] CREDENTIALS = {"ch_api_key", "proxy_host", "proxy_port", "proxy_username",
            "proxy_password"};

    public static void main(String[] args) throws Exception {
        Properties instance = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
            instance.load(reader);
        }
        int cycles = Integer.parseInt(args[1]);

        ResourceConfig resource = new ResourceConfig(Long.parseLong(instance.getProperty("resource.id")),
                instance.getProperty("instance.name"));
        resource.getIdentifiers().put("ch.endpoint.uri", instance.getProperty("ch.endpoint.uri"));
        for (String credential : CREDENTIALS) {
            if (!instance.getProperty(credential, "").isEmpty()) {
                resource.getCredentials().put(credential, instance.getProperty(credential));
            }
        }
        // The suite API user name is the adapter instance's id.
        AdapterConfig config = new AdapterConfig(resource, instance.getProperty("instance.id"),
                instance.getProperty("suite.api.password"));

        AdapterBase adapter = (AdapterBase) Class.forName(instance.getProperty("adapter.class"))
                .getConstructor().newInstance();
        System.out.println("EXAMPLE :: onDescribe -> " + adapter.onDescribe());

        TestParam testParam = new TestParam(config);
        System.out.println("EXAMPLE :: onTest -> " + adapter.onTest(testParam)
                + (testParam.getLocalizedMsg() == null ? "" : " : " + testParam.getLocalizedMsg()));

        adapter.setAdapterConfig(config);
        adapter.onConfigure(new ResourceStatus(), resource);
        System.out.println("EXAMPLE :: onConfigure -> status " + adapter.getResourceStatus());

        System.out.println("EXAMPLE :: onDiscover -> adapter instance "
                + adapter.onDiscover(new DiscoveryParam(resource)).getAdapterInstResource());

        for (int cycle = 1; cycle <= cycles; cycle++) {
            System.out.println("EXAMPLE :: onCollect cycle " + cycle);
            adapter.onCollect(resource, Collections.emptyList());
            System.out.println("EXAMPLE :: onCollect cycle " + cycle + " -> status " + adapter.getResourceStatus()
                    + (adapter.getResourceMessage() == null ? "" : " : " + adapter.getResourceMessage()));
        }
        System.exit(0);
    }
}
