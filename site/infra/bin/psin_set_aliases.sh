# Sourced from the installation root by the agents' start and stop scripts (agents-script,
# AgentsScriptBuilderUnix) before they run the ps_control scripts: this site needs no aliases.
return 0
