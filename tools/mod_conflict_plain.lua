-- A second login of an account with the resource of a session that still runs (the app's chat
-- tab and its talk screen both log in as the same visitor with Smack's resource) ends the older
-- session, as Prosody's own "kick_old" does, but with a bare <conflict/> stream error: Prosody's
-- adds a <text/>, which Smack 3.2.1 reads as the error's name, so its ReconnectionManager logs the
-- old session in again, that login ends the newer one, and so on, and the talk stops. Loaded on the
-- virtual host by tools/prosody.cfg.lua.
module:hook("pre-resource-bind", function (event)
	local session = event.session;
	local user = prosody.hosts[module.host].sessions[session.username];
	local old = user and event.resource and user.sessions[event.resource];
	if old and old ~= session then
		old:close({ condition = "conflict" });
	end
end);
