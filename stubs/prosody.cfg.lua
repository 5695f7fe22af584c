-- Configuration of Debian's prosody (a real XMPP server, not a stand-in) for runs and tests of the
-- app: c2s on 127.0.0.1:5222 without TLS, plain auth, roster, vcard-temp, ping, offline
-- messages, in-band registration. stubs/servers.sh starts it with the ENV_ values below set:
-- data and log in a temporary folder under $STATE, run_as_root only where the run is root.

data_path = ENV_SSOUND_PROSODY_DATA
run_as_root = ENV_SSOUND_PROSODY_ROOT == "1"
log = { info = ENV_SSOUND_PROSODY_DATA .. "/prosody.log" }
certificates = ENV_SSOUND_PROSODY_DATA

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
-- no http (the web stand-in needs port 5280), no s2s, no components
http_ports = { }
https_ports = { }
s2s_ports = { }
component_ports = { }

modules_enabled = { "roster"; "saslauth"; "disco"; "vcard"; "ping"; "register" }
modules_disabled = { "s2s"; "s2s_auth_certs" }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
storage = "internal"

VirtualHost "xmpp.im-service.example"
