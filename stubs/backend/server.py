#!/usr/bin/env python3
# Stand-in for the clinic app's backend, which can't be had: a small HTTP server that answers the
# calls of the app's com.dorvarex.http classes. Content comes from the plain data file (data.json + files/);
# users, tokens, bookings, messages and uploads are real state kept in memory while it runs.
# Python 3.11 standard library only.
# Usage: python3 stubs/backend/server.py [--port N] [--data PATH] [--prosody-config FILE --xmpp-host HOST]

import argparse, datetime, hashlib, html, itertools, json, os, re, secrets, subprocess, threading, time
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from types import SimpleNamespace
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PROFILE = ("uname", "gender", "telephone", "area", "birthday", "is_marry", "trade", "height", "weight", "bloodtype")
BOOKING = ("realname", "age", "mobile_phone", "medical_subject", "medical_doctor", "address", "medical_time",
           "medical_type", "visitor_id")
MESSAGE = ("realname", "contact_info", "content", "visitor_id", "uid", "parent_id", "come_from")
TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".amr": "audio/amr"}
S = SimpleNamespace()  # the whole state: loaded content plus what the requests made
LOCK = threading.Lock()

class Reply(Exception):
    """raise Reply(status, message): the reply is that HTTP status with {"error": message}."""

def fail(message):  # a bad request: HTTP 200 with "error"
    raise Reply(200, message)

def refuse(message):  # a refused credential: HTTP 401
    raise Reply(401, message)

# ---- content from the data file ----

def load(path):
    d = json.load(open(path, encoding="utf-8"))
    S.data, S.folder = d, os.path.join(os.path.dirname(os.path.abspath(path)), "files")
    S.cats = {c["id"]: c for c in d["categories"]}
    S.subs = {cid: [c for c in d["categories"] if c.get("parent") == cid] for cid in S.cats}
    S.articles, ids = {}, itertools.count(1001)
    for c in d["categories"]:
        c["ids"] = []
        for pos, a in enumerate(articles_of(c, d)):
            a = dict(a, id=str(next(ids)), category_id=c["id"], pos=pos,
                     template="202" if c["template"] == "202" else "201")
            a["photos"] = a.get("photos") or [a["photo"]]
            S.articles[a["id"]] = a
            c["ids"].append(a["id"])
    S.tokens, S.users, S.bookings, S.messages, S.uptokens, S.uploads = {}, {}, {}, {}, {}, {}
    S.record_ids, S.message_ids, S.visitors = itertools.count(1), itertools.count(1), {}

def articles_of(c, d):
    """A category's articles as written, or made from its compact description (series, experts)."""
    if c.get("from_experts"):
        return [{"title": e["title"], "sub_title": e["title"].split()[-1], "body": e["body"], "photo": e["photo"],
                 "time": e["time"]} for e in d["experts"]]
    s = c.get("series")
    if s:
        start = datetime.date.fromisoformat(s["start"])
        return [{"title": t, "sub_title": s["sub_title"].format(n=n + 1), "body": s["body"].format(t=t),
                 "photo": s["photos"][n % len(s["photos"])], "time": str(start + datetime.timedelta(days=n))}
                for n, t in enumerate(s["topics"])]
    return c.get("articles", [])

def file_url(base, name):
    return base + "/files/" + name if name else ""

def photo(base, name):
    u = file_url(base, name)
    return {"photo_small": u, "photo_middle": u, "photo_big": u, "photo_url": u,
            "photo_second": "", "photo_last": "", "photo_recommend": ""}

def app_id():
    return S.data["customer"].get("app_id", "")

def cat_main(base, c):
    return {"uid": c["id"], "category_id": c["id"], "name": c["name"], "title": c["name"],
            "subname": c.get("subname", ""), "sub_title": c.get("subname", ""), "template": c["template"],
            "link": "%s/category/%s.json" % (base, c["id"]), "photo": photo(base, c.get("photo")),
            "photos": [photo(base, c.get("photo"))], "is_last": "0" if S.subs[c["id"]] else "1",
            "type": "1", "type_desc": "栏目", "app_id": app_id()}

def art_fields(base, a):
    """Everything an article is shown with; the three beans below pick their own fields from it."""
    detail = "%s/article/%s.html" % (base, a["id"])
    return {"uid": a["id"], "id": a["id"], "title": a["title"], "name": a["title"], "sub_title": a["sub_title"],
            "subname": a["sub_title"], "body": a["body"], "time": a["time"], "template": a["template"],
            "show_template": a["template"], "detail_link": detail, "share_link": detail, "show_link": detail,
            "share_link_wx": detail + "?wx",  # the app cuts these three characters off for the page
            "link": "%s/category/%s.json?page=%d&count=1" % (base, a["category_id"], a["pos"] + 1),
            "photo": photo(base, a["photo"]), "photos": [photo(base, p) for p in a["photos"]], "is_last": "1",
            "category_id": a["category_id"], "type": "2", "type_desc": "文章", "is_new": "0", "is_comment": "0",
            "app_id": app_id()}

def pick(fields, names):
    return {k: fields[k] for k in names.split()}

def art_main(base, a):
    return pick(art_fields(base, a), "uid title name sub_title subname body time template detail_link share_link "
                "share_link_wx link photo photos is_last category_id type type_desc app_id")

def art_top(base, a):
    return pick(art_fields(base, a), "id title sub_title body time photo photos show_link share_link_wx "
                "category_id type type_desc show_template is_new is_comment app_id")

def art_hot(base, a):
    return pick(art_fields(base, a), "id template show_template title sub_title body time photo photos type "
                "type_desc share_link detail_link share_link_wx is_new is_comment app_id")

def paged(r, items):
    """One page (the first is 1; 0 means 1 too) of count items; all of them when no count is given."""
    try:
        page, count = int(r.p.get("page") or 0), r.p.get("count")
        count = int(count) if count else None
    except ValueError:
        fail("page and count must be numbers")
    page = max(page, 1) - 1
    return items if count is None else items[page * count:(page + 1) * count]

# ---- tokens, users, owners ----

def new_token(user):
    token = secrets.token_hex(16)
    S.tokens[token] = user
    return token

def current_user(r):
    name = S.tokens.get(r.p.get("access_token", ""))
    if name is None:
        refuse("a user's access_token is needed")
    return S.users[name]

def owner_of(r):
    token = r.p.get("access_token", "")
    if token not in S.tokens:
        refuse("unknown access_token")
    return "user:" + S.tokens[token] if S.tokens[token] else "guest:" + token

def new_user(name, password, user_type):
    u = {k: "" for k in PROFILE}
    u.update(uname=name, password=password, uid=str(len(S.users) + 1), user_type=user_type, avatar="")
    S.users[name] = u
    return u

def user_json(base, u):
    out = {k: u[k] for k in PROFILE + ("uid", "user_type")}
    out["avatar"] = photo(base, u["avatar"])
    return out

def store_upload(filename, data):
    ext = os.path.splitext(filename or "")[1].lstrip(".").lower()
    key = "%s.%s" % (secrets.token_hex(8), ext if ext.isalnum() else "jpg")
    S.uploads[key] = data
    return key

def need(r, *names):
    for n in names:
        if not r.p.get(n, "").strip():
            fail(n + " is empty")

def epoch(text):
    """medical_time as epoch seconds: the app sends the picked "yyyy-MM-dd HH:mm" and reads seconds back."""
    text = text.strip()
    if text.isdigit():
        return text
    for fmt in ("%Y-%m-%d %H:%M", "%Y-%m-%d %H:%M:%S", "%Y-%m-%d"):
        try:
            return str(int(time.mktime(time.strptime(text, fmt))))
        except ValueError:
            pass
    fail("medical_time must be yyyy-MM-dd HH:mm or epoch seconds")

def public(rec):
    return {k: v for k, v in rec.items() if not k.startswith("_")}

# ---- endpoints ----

def guest_token(r):
    return {"access_token": new_token(None)}

def login(r):
    u = S.users.get(r.p.get("uname", ""))
    if not u or not r.p.get("password") or u["password"] != r.p["password"]:
        refuse("wrong user name or password")
    return {"access_token": new_token(r.p["uname"])}

def other_login(r):
    prefix = {"1": "sina", "2": "qq"}.get(r.p.get("platform", ""))
    if not prefix:
        fail("platform must be 1 (Sina) or 2 (QQ)")
    need(r, "open_id")
    name = "%s_%s" % (prefix, r.p["open_id"].strip())
    if name not in S.users:
        new_user(name, "", r.p["platform"])
    return {"access_token": new_token(name)}

def register(r):
    need(r, "uname", "password")
    if r.p["uname"] in S.users:
        fail("user name is taken")
    new_user(r.p["uname"], r.p["password"], "0")
    return {"result": {"uname": r.p["uname"], "password": r.p["password"]}}

def user_info(r):
    return {"result": user_json(r.base, current_user(r))}

def update_user(r):
    u = current_user(r)
    for k in PROFILE:  # the fields given change, to empty too; the login name stays as registered
        if k in r.p:
            u[k] = r.p[k].strip()
    filename, data = r.files.get("pics", ("", b""))
    if data:
        u["avatar"] = "uploads/" + store_upload(filename, data)
    return {"result": user_json(r.base, u)}

def upload_avatar(r):
    u = current_user(r)
    filename, data = r.files.get("pics", ("", b""))
    if not data:
        fail("pics is empty")
    u["avatar"] = "uploads/" + store_upload(filename, data)
    return {"result": user_json(r.base, u)}

def index(r):
    ix = S.data["index"]
    out = {k: ix.get(k, "") for k in ("theme_style", "template_type", "font_color")}
    out.update({k: file_url(r.base, ix.get(k, "")) for k in
                ("theme_filler", "theme_bg_photo", "theme_logo", "android_chat_icon", "ios_chat_icon")})
    out["top_data"] = [art_top(r.base, a) for a in S.articles.values() if a.get("banner")]
    out["main_data"] = [cat_main(r.base, S.cats[c]) for c in ix["main_categories"]]
    return {"result": out}

def customer(r):
    ix, out = S.data["index"], dict(S.data["customer"])
    out.update(kf_avatar=file_url(r.base, out.get("kf_avatar", "")), theme_logo=file_url(r.base, ix["theme_logo"]),
               theme_bg_photo=file_url(r.base, ix["theme_bg_photo"]), theme_template=str(ix["template_type"]))
    return {"result": out}

def focus(r):
    return {"result": cat_main(r.base, S.cats[S.data["focus_category"]])}

def category(r, cid):
    c = S.cats.get(cid) or fail("unknown category " + cid)
    subs = S.subs[cid]
    own = [S.articles[i] for i in c["ids"]]
    pool = own + [S.articles[i] for s in subs for i in s["ids"]]
    return {"result": {
        # null, not [], when there are none: the grids take category_list whenever it is not null
        "category_list": [cat_main(r.base, s) for s in subs] or None,
        "recommend": [art_top(r.base, a) for a in pool[:3]],
        "article_list": [art_main(r.base, a) for a in paged(r, own)]}}

def article_page(r, aid):
    a = S.articles.get(aid)
    if not a:
        raise Reply(404, "unknown article " + aid)
    e = html.escape
    pics = "".join('<p><img src="%s" alt="" style="max-width:100%%"></p>' % file_url(r.base, p) for p in a["photos"])
    page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>%s</title></head><body><h2>%s</h2><p>%s　%s</p>%s<p>%s</p></body></html>'
            % (e(a["title"]), e(a["title"]), e(a["time"]), e(a["sub_title"]), pics, e(a["body"])))
    return ("text/html; charset=utf-8", page.encode("utf-8"))

def hot_words(r):
    return {"result": [{"name": w} for w in S.data["hot_words"]]}

def search(r):
    need(r, "keyword")
    kw = r.p["keyword"].strip()
    hits = [a for a in S.articles.values() if kw in a["title"] or kw in a["sub_title"] or kw in a["body"]]
    return {"result": [art_hot(r.base, a) for a in paged(r, hits)]}

def experts(r):
    return {"result": [{"id": e["id"], "title": e["title"], "body": e["body"], "time": e["time"], "app_id": app_id(),
                        "photo": photo(r.base, e["photo"]), "photos": [photo(r.base, e["photo"])]}
                       for e in S.data["experts"]]}

def booking_create(r):
    owner = owner_of(r)
    need(r, "realname", "mobile_phone", "medical_time")
    g = lambda k: r.p.get(k, "").strip()
    rec = {"record_id": str(next(S.record_ids)), "realname": g("realname"), "age": g("age"),
           "mobile_phone": g("mobile_phone"), "medical_subject": g("subject"), "medical_doctor": g("expert"),
           "address": g("address"), "medical_time": epoch(g("medical_time")), "medical_type": "1",
           "visitor_id": g("visitor_id"), "_owner": owner}
    S.bookings[rec["record_id"]] = rec
    return {"result": public(rec)}

def booking_update(r):
    owner = owner_of(r)
    rec = S.bookings.get(r.p.get("record_id", "").strip())
    if not rec or rec["_owner"] != owner:
        fail("unknown record")
    for k in BOOKING:
        v = r.p.get(k, "").strip()
        if v:
            rec[k] = epoch(v) if k == "medical_time" else v
    return {"result": public(rec)}

def booking_list(r):
    owner = owner_of(r)
    return {"result": [public(b) for b in S.bookings.values() if b["_owner"] == owner]}

def message_json(base, m):
    return dict(public(m), photo=file_url(base, m["_pic"]))

def message_create(r):
    owner = owner_of(r)
    need(r, "content", "realname", "contact_info")
    filename, data = r.files.get("pics", ("", b""))
    m = {k: r.p.get(k, "").strip() for k in MESSAGE}
    m.update(message_id=str(next(S.message_ids)), ctime=str(int(time.time())), _owner=owner,
             _pic="uploads/" + store_upload(filename, data) if data else "")
    S.messages[m["message_id"]] = m
    return {"result": message_json(r.base, m)}

def message_list(r):
    owner = owner_of(r)
    return {"result": [message_json(r.base, m) for m in S.messages.values() if m["_owner"] == owner]}

def visitor_id(r):
    # one visitor a caller: a logged-in user's across tokens, a guest's for its token; the account is made once
    owner = owner_of(r)
    if owner in S.visitors:
        return {"visitor_id": S.visitors[owner]}
    # six characters: the chat takes the last six of a sender's address as the sender's id
    vid = "v" + secrets.token_hex(3)[:5]
    while vid in S.visitors.values():
        vid = "v" + secrets.token_hex(3)[:5]
    if S.args.prosody_config:  # make the visitor's XMPP account and wait for it
        password = hashlib.md5(vid.encode()).hexdigest().upper()
        cmd = ["prosodyctl", "--config", S.args.prosody_config, "register", vid, S.args.xmpp_host, password]
        try:
            done = subprocess.run(cmd, capture_output=True, text=True)
        except OSError as e:
            fail("prosodyctl could not run: %s" % e)
        if done.returncode != 0:
            fail("prosodyctl register failed: " + (done.stderr or done.stdout).strip())
    S.visitors[owner] = vid
    return {"visitor_id": vid}

def backgrounds(r):
    return {"result": [{"id": str(n + 1), "photo": file_url(r.base, f)} for n, f in enumerate(S.data["backgrounds"])]}

def uptoken(r):
    file_type = r.p.get("file_type", "")
    if file_type not in ("jpg", "amr"):
        fail("file_type must be jpg or amr")
    key = "%s.%s" % (secrets.token_hex(8), file_type)
    token = secrets.token_hex(16)
    S.uptokens[token] = key
    return {"result": {"key": key, "uptoken": token, "downloadUrl": file_url(r.base, "uploads/" + key)}}

def upload_put(r):
    token, key = r.p.get("token", ""), r.p.get("key", "")
    if not token or S.uptokens.get(token) != key:
        refuse("unknown upload token or another key")
    data = r.files.get("file", ("", b""))[1]
    if not data:
        fail("file is empty")
    S.uploads[key] = data
    return {"key": key, "hash": hashlib.sha1(data).hexdigest()}

def files(r, path):
    if path.startswith("uploads/"):
        data = S.uploads.get(path[len("uploads/"):])
    else:
        full = os.path.join(S.folder, *path.split("/"))
        data = open(full, "rb").read() if ".." not in path.split("/") and os.path.isfile(full) else None
    if data is None:
        raise Reply(404, "no such file")
    return (TYPES.get(os.path.splitext(path)[1].lower(), "application/octet-stream"), data)

ROUTES = {
    ("GET", r"/users/guest_token\.json"): guest_token,
    ("POST", r"/users/login\.json"): login,
    ("POST", r"/users/other_login\.json"): other_login,
    ("POST", r"/users/register\.json"): register,
    ("GET", r"/users/user_info\.json"): user_info,
    ("POST", r"/users/update_user\.json"): update_user,
    ("POST", r"/users/upload_avatar\.json"): upload_avatar,
    ("GET", r"/app/index\.json"): index,
    ("GET", r"/app/customer\.json"): customer,
    ("GET", r"/app/focus\.json"): focus,
    ("GET", r"/category/([^/]+)\.json"): category,
    ("GET", r"/article/([^/]+)\.html"): article_page,
    ("GET", r"/search/hot_words\.json"): hot_words,
    ("GET", r"/search/search\.json"): search,
    ("GET", r"/booking/experts\.json"): experts,
    ("POST", r"/booking/create\.json"): booking_create,
    ("POST", r"/booking/update\.json"): booking_update,
    ("GET", r"/booking/list\.json"): booking_list,
    ("POST", r"/messages/create\.json"): message_create,
    ("GET", r"/messages/list\.json"): message_list,
    ("GET", r"/chat/visitor_id\.json"): visitor_id,
    ("GET", r"/chat/backgrounds\.json"): backgrounds,
    ("GET", r"/upload/uptoken\.json"): uptoken,
    ("POST", r"/upload/put"): upload_put,
    ("GET", r"/files/(.+)"): files,
}

# ---- HTTP ----

def first_values(query):
    return {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}

def parse_multipart(content_type, body):
    """Text parts as fields, parts with a file name as files {name: (filename, bytes)}."""
    msg = BytesParser(policy=policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode("latin-1") + b"\r\n\r\n" + body)
    fields, found = {}, {}
    for part in msg.iter_parts():
        name = part.get_param("name", header="content-disposition")
        data = part.get_payload(decode=True) or b""
        if part.get_filename() is not None:
            found[name] = (part.get_filename(), data)
        else:
            fields[name] = data.decode(part.get_content_charset() or "utf-8")
    return fields, found

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        url = urlsplit(self.path)
        r = SimpleNamespace(p=first_values(url.query), files={},
                            base="http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port))
        if method == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            content_type = self.headers.get("Content-Type", "")
            if content_type.startswith("multipart/"):
                fields, r.files = parse_multipart(content_type, body)
                r.p.update(fields)
            else:
                r.p.update(first_values(body.decode("utf-8")))
        status, out = 404, {"error": "unknown path " + url.path}
        for (m, pattern), endpoint in ROUTES.items():
            match = re.fullmatch(pattern, url.path)
            if match and m == method:
                try:
                    with LOCK:
                        status, out = 200, endpoint(r, *match.groups())
                except Reply as e:
                    status, out = e.args[0], {"error": e.args[1]}
                break
        if isinstance(out, tuple):
            content_type, data = out
        else:
            content_type, data = "application/json; charset=utf-8", json.dumps(out, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):  # quiet: the start line is the server's only output
        pass

def main():
    ap = argparse.ArgumentParser(description="Stand-in for the clinic app's backend (state in memory).")
    ap.add_argument("--port", type=int, default=8080, help="0 = a free port")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    ap.add_argument("--prosody-config", help="make each visitor's XMPP account with prosodyctl and this config")
    ap.add_argument("--xmpp-host", help="the XMPP host the visitor accounts are made on")
    S.args = ap.parse_args()
    if S.args.prosody_config and not S.args.xmpp_host:
        ap.error("--prosody-config needs --xmpp-host")
    load(S.args.data)
    server = ThreadingHTTPServer(("127.0.0.1", S.args.port), Handler)
    print("backend listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main()
