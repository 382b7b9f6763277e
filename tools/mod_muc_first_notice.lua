-- The room's first notice (tools/prosody.cfg.lua loads it on the MUC component), as the clinic's
-- chat server sent it: once a visitor's session has joined a room, the room sends that session a
-- message with a body, which the app's FragmentOnline skips as the first message it receives. It
-- goes half a second after the join (the app adds its listener once the join has completed), or at
-- once when a message to the room comes first, so that it is always the first that the app counts.
-- The room's subject is stamped with a delay, as a history message is, so the app never counts it.
local st = require "util.stanza";

local waiting = {}; -- room -> { address of a joined session -> its join } while its notice is to go

local function send_notice(room, jid)
	if room:get_occupant_jid(jid) then
		room:route_stanza(st.message({ from = room.jid, to = jid, type = "groupchat" })
			:tag("body"):text("您好，欢迎咨询！"));
	end
end

module:hook("muc-occupant-session-new", function (event)
	local room, jid, join = event.room, event.jid, {};
	room._data.subject_time = room._data.subject_time or os.time(); -- before the subject goes out
	local joins = waiting[room.jid] or {};
	waiting[room.jid] = joins;
	joins[jid] = join; -- a new login of the same address takes the earlier one's turn
	module:add_timer(0.5, function ()
		if joins[jid] == join then
			joins[jid] = nil;
			send_notice(room, jid);
		end
	end);
end, 21); -- before mod_muc's subject (20)

module:hook("muc-broadcast-message", function (event)
	local joins = waiting[event.room.jid] or {};
	for jid in pairs(joins) do
		joins[jid] = nil;
		send_notice(event.room, jid);
	end
end);
