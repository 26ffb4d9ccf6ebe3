// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {

    String getVersion();
}
