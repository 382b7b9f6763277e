-- The chat's XMPP server on this machine (Prosody 0.12, Debian), in place of the clinic's server.
-- Prepared, started and stopped by tools/prosody.sh (setup | start | stop | run); its state
-- (certificate, accounts, log) lives in target/xmpp/ beside this project's build.
--  * c2s on 127.0.0.1:5222 (OpenfireServer.CLIENT_PORT) for the virtual host "localhost", the value
--    that runs and tests give the app's xmpp.host setting;
--  * STARTTLS with a certificate for "localhost" signed by a local CA that tools/prosody.sh puts into
--    the JDK's trust store (cacerts), and legacy (non-SASL) login: what the app's ConnectServer asks;
--  * the multi-user chat service conference.chatserver.example, where FragmentOnline joins
--    <visitor id>_15@conference.chatserver.example, and sends each joining session a first notice
--    (mod_muc_first_notice.lua beside this file);
--  * a second login of an account with the same resource (the chat tab's and the talk screen's) ends
--    the older session with a conflict that Smack does not answer with a new login
--    (mod_conflict_plain.lua): the talk goes on in the newer.
-- The visitors' accounts are made by the backend stand-in with prosodyctl (no in-band registration).

local lfs = require "lfs";
local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or ".";
if not here:match("^/") then here = lfs.currentdir() .. "/" .. here; end
local state = here .. "/../target/xmpp";

plugin_paths = { here }
data_path = state .. "/data"
certificates = state
log = { info = state .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
run_as_root = true -- a CI machine runs it as root; prosodyctl then writes the accounts as the same user
modules_enabled = { "tls"; "legacyauth"; "roster"; "disco"; "ping"; "conflict_plain" }
modules_disabled = { "s2s"; "http"; "posix" } -- mod_posix would refuse to run as root
c2s_require_encryption = true
authentication = "internal_hashed"
ssl = { certificate = state .. "/localhost.pem"; key = state .. "/localhost.key" }

VirtualHost "localhost"

Component "conference.chatserver.example" "muc"
	modules_enabled = { "muc_first_notice" }
	muc_room_locking = false -- the visitor's join makes the room; the clinic may enter at once
