#!/usr/bin/env python3
"""A small working stand-in for the operator's server, for runs and tests only: not the real server.

It answers the commands the app sends from its own state, kept in memory
and fresh at each start, seeded from the text files in data/ beside it, and serves the rate DB, which
it builds at start from the same data.

  python3 stubs/server/server.py PORT     (binds 127.0.0.1 only; PORT 0 picks a free port)

The first line on stdout is "listening on PORT" with the real port.
  POST /APP_COMMON_TOKTOK/api.php        every command but smsSend (form body with cmd)
  POST /APP_SMS/api.php                  smsSend
  GET  /RATE_DB/<APP_TYPE>/<version>/dbfile.sqlite   the rate DB of the current version
  GET  /use/mode.html, /eng/use/mode.html             the user guide (data/mode_ko.html, data/mode_en.html)

Amounts (balances, rates, card values, credits) are in the one base unit the app multiplies by its exchange
rate (kr 175 Won, cn 1 RMB, us 16 cent); only a product's price (card payment page) is in Won.
"""
import hashlib
import json
import os
import re
import sqlite3
import sys
import tempfile
import threading
import time
from decimal import Decimal, InvalidOperation
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def tsv(name):
    """Rows of data/NAME as dicts; '#' lines are comments, the first other line is the header."""
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        lines = [l.rstrip("\r\n") for l in f if l.strip() and not l.startswith("#")]
    head = lines[0].split("\t")
    return [dict(zip(head, l.split("\t"))) for l in lines[1:]]


with open(os.path.join(DATA, "config.json"), encoding="utf-8") as f:
    CFG = json.load(f)
COUNTRIES = {r["country_alpha2_code"]: r for r in tsv("countries.tsv")}
RATES = {(r["service_country"], r["country_alpha2_code"]): r for r in tsv("rates.tsv")}
SIM = {r["sim"]: r for r in tsv("sim.tsv")}
AGENTS = {r["code"]: r for r in tsv("agents.tsv")}
PRODUCTS = {r["product"]: r for r in tsv("products.tsv")}
NOTICES = sorted(tsv("notices.tsv"), key=lambda r: -int(r["idx"]))
EVENTS = sorted(tsv("events.tsv"), key=lambda r: -int(r["idx"]))

LOCK = threading.Lock()
ACCOUNTS = {}  # ANI -> {ani, pin, balance, agent, did, history: [rows]}
CARDS = {(r["kind"], r["number"]): Decimal(r["value"]) for r in tsv("cards.tsv")}
SPENT = set()  # cards used
DIDS = [dict(r, owner=None) for r in tsv("dids.tsv")]  # owner = the account holding the number
ORDERS = []  # CAT, CCD and CNM orders
GGL_SEEN = set()  # (ORDER_NO, STATE) of in-app purchases handled
SMS_LOG = []
for r in tsv("accounts.tsv"):
    ACCOUNTS[r["ani"]] = dict(ani=r["ani"], pin="", balance=Decimal(r["balance"]), agent=r["agent"], did=None,
                              history=[])


def money(d):
    return f"{d:.3f}".rstrip("0").rstrip(".") or "0"


def dec(s):
    try:
        d = Decimal(s)
        return d if d.is_finite() else None
    except (InvalidOperation, TypeError):
        return None


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def lang(p):
    l = p.get("LANGUAGE_ID", "")
    return int(l) if l in ("0", "1", "2", "3", "4") else 0


def svc(country):
    """The rate data's service country for a SIM / location country."""
    return country if country in ("kr", "cn") else "us"


def sim(country):
    return SIM.get(country.lower(), SIM["*"])


def account(p, by_ani=True):
    """The account named by PIN (and ANI when sent and by_ani); None when unknown or PIN-less."""
    pin, ani = p.get("PIN", ""), p.get("ANI", "")
    for a in ACCOUNTS.values():
        if pin and a["pin"] == pin and (not by_ani or not ani or a["ani"] == ani):
            return a
    return None


def destination(number, home):
    """Country code of a dialled number: national (leading 0) is home, else longest calling code."""
    digits = re.sub(r"\D", "", number)
    if digits.startswith("00"):
        digits = digits[2:]
    elif digits.startswith("0"):
        return home
    best = None
    for code, c in sorted(COUNTRIES.items(), key=lambda kv: int(kv[1]["seq"])):
        if digits.startswith(c["NUMBER"]) and (best is None or len(c["NUMBER"]) > len(COUNTRIES[best]["NUMBER"])):
            best = code
    return best


def credit(a, mode, amount):
    a["balance"] += amount
    a["history"].append(dict(REGISTDT=now(), CHARGE_MODE=mode, AMOUNT=money(amount), BALANCE=money(a["balance"])))


def new_pin(ani):
    n = int(hashlib.md5(ani.encode()).hexdigest(), 16) % 10 ** 8
    pins = {a["pin"] for a in ACCOUNTS.values()}
    while f"{n:08d}" in pins:
        n = (n + 1) % 10 ** 8
    return f"{n:08d}"


def listing(rows, fields):
    return {"entityList": {f: [r[f] for r in rows] for f in fields}}


# ---- commands: each takes the request's fields and returns the reply's (returnCode is added) ----

def check_in(p):
    ani = p.get("ANI", "")
    if not ani:
        return {"O_RETURN": "1"}
    a = ACCOUNTS.setdefault(ani, dict(ani=ani, pin="", balance=Decimal(CFG["new_account_balance"]),
                                      agent=p.get("AGENT", ""), did=None, history=[]))
    a["pin"] = a["pin"] or new_pin(ani)
    a["agent"] = a["agent"] or p.get("AGENT", "")
    return {"O_RETURN": "0", "O_PIN": a["pin"], "O_BALANCE": money(a["balance"])}


def preloading(p):
    s = sim(p.get("SIM_COUNTRY", ""))
    n = next((r for r in NOTICES if int(r["lang"]) == lang(p)), None)
    return {"O_RETURN": "0", "O_RATE_DB_VERSION": CFG["rate_db_version"], "O_APP_VERSION": CFG["app_version"],
            "O_NOTICE_INDEX": n["idx"] if n else "", "O_NOTICE_INFO": n["contents"] if n else "",
            "O_NOTICE_BUTTON_NAME": n["button_name"] if n else "", "O_NOTICE_BUTTON_URL": n["button_url"] if n else "",
            "O_ENABLE_MODE_CALLBACK": s["callback"], "O_ENABLE_MODE_VOICE": "N" if s["access_V"] == "-" else "Y",
            "O_CALLBACK_LOCAL_RATE": s["callback_local_rate"]}


def predial(p):
    """O_RETURN 0 = dial O_ACCESS_NUM (empty in callback mode: wait for the call back); 1 = balance below
    a minute's cost; 2 = unknown account; 3 = call mode not offered for the SIM country; 7 = unknown
    destination."""
    a = account(p)
    if not a:
        return {"O_RETURN": "2", "O_ACCESS_NUM": ""}
    simc = p.get("SIM_COUNTRY", "").lower()
    s, mode = sim(simc), p.get("CALL_MODE", "") or "V"
    access = "" if mode == "C" else s.get("access_" + mode, "-")
    if access == "-" or (mode == "C" and s["callback"] != "Y"):
        return {"O_RETURN": "3", "O_ACCESS_NUM": ""}
    rate = RATES.get((svc(simc), destination(p.get("CALLED_NUM", ""), simc)))
    if not rate:
        return {"O_RETURN": "7", "O_ACCESS_NUM": ""}
    col = {"V": "Rate_", "W": "Rate_wifi_", "F": "Rate_free_", "C": "Rate_callback_"}[mode]
    cost = max(Decimal(rate[col + "land"]), Decimal(rate[col + "mobile"]))
    cost += Decimal(s["callback_local_rate"]) if mode == "C" else 0
    if a["balance"] < cost:
        return {"O_RETURN": "1", "O_ACCESS_NUM": ""}
    return {"O_RETURN": "0", "O_ACCESS_NUM": access}


def check_version(p):
    return {"version": CFG["app_version"]}


def notices(p):
    rows = [dict(TITLE=r["title"], CONTENTSS=r["contents"], REGISTDT=r["date"])
            for r in NOTICES if int(r["lang"]) == lang(p)]
    return listing(rows, ("TITLE", "CONTENTSS", "REGISTDT"))


def events(p):
    rows = [dict(TITLE=r["title"], CONTENTSS=r["contents"]) for r in EVENTS if int(r["lang"]) == lang(p)]
    return listing(rows, ("TITLE", "CONTENTSS"))


def agent(p):
    g = AGENTS.get(p.get("AGENT", ""))
    if not g:
        return {"O_RETURN": "1"}
    a = account(p)
    if a:
        a["agent"] = g["code"]
    return dict({"O_RETURN": "0"}, **{"O_" + k.upper(): v for k, v in g.items() if k != "code"})


def ani_update(p):
    """The account of PIN moves to the new ANI (and gives up its receive number): 1 = empty ANI,
    2 = unknown PIN, 3 = ANI held by another account."""
    ani, a = p.get("ANI", ""), account(p, by_ani=False)
    if not ani:
        return {"O_RETURN": "1"}
    if not a:
        return {"O_RETURN": "2"}
    if ani != a["ani"]:
        if ani in ACCOUNTS:
            return {"O_RETURN": "3"}
        ACCOUNTS[ani] = ACCOUNTS.pop(a["ani"])
        a["ani"], a["did"] = ani, None
        for d in DIDS:
            if d["owner"] is a:
                d["owner"] = None
    return {"O_RETURN": "0"}


def did(p):
    """The account's receive number, taken from the pool of its service country at the first ask;
    "none" / rate "N" when the pool has none left."""
    a = account(p)
    if not a:
        return {"O_RETURN": "2"}
    if not a["did"]:
        country = (p.get("SVC_COUNTRY", "") or p.get("SIM_COUNTRY", "")).lower()
        a["did"] = next((d for d in DIDS if d["owner"] is None and d["country"] == country
                         and d["number"].startswith(p.get("PREFIX", ""))), None)
        if a["did"]:
            a["did"]["owner"] = a
    d = a["did"]
    return {"O_RETURN": "0", "O_DID_NUM": d["number"] if d else "none", "O_RATE": d["rate"] if d else "N"}


def balance(p):
    a = account(p)
    return {"O_RETURN": "0", "O_BALANCE": money(a["balance"])} if a else {"O_RETURN": "2", "O_BALANCE": ""}


def spend_card(kind, field, mode):
    def handler(p):
        a, key = account(p), (kind, p.get(field, ""))
        if not a:
            return {"O_RETURN": "2", "O_BALANCE": ""}
        if key not in CARDS or key in SPENT:
            return {"O_RETURN": "1", "O_BALANCE": money(a["balance"])}
        SPENT.add(key)
        credit(a, mode, CARDS[key])
        return {"O_RETURN": "0", "O_BALANCE": money(a["balance"])}
    return handler


def charge_cat(p):
    a, amount = account(p), dec(p.get("AMOUNT", ""))
    if not a:
        return {"O_RETURN": "2", "O_BALANCE": ""}
    if not p.get("METHOD") or amount is None or amount <= 0:
        return {"O_RETURN": "1", "O_BALANCE": money(a["balance"])}
    ORDERS.append(dict(kind="CAT", ani=a["ani"], method=p["METHOD"], amount=amount, agent=p.get("AGENT_ID", ""),
                       date=now()))
    credit(a, "CAT", amount)
    return {"O_RETURN": "0", "O_BALANCE": money(a["balance"])}


def order_no(kind):
    return f"{kind}{time.strftime('%Y%m%d')}{len(ORDERS) + 1:05d}"


def charge_ccd(p):
    """A card-payment order, paid on the payment page (nothing credited here)."""
    a, prod = account(p), PRODUCTS.get(p.get("PRODUCT", ""))
    if not a:
        return {"O_RETURN": "2"}
    if not prod:
        return {"O_RETURN": "1"}
    o = dict(kind="CCD", ani=a["ani"], orderID=order_no("CCD"), productID=prod["product"], amount=prod["price"])
    ORDERS.append(o)
    return {"O_RETURN": "0", "productID": o["productID"], "amount": o["amount"], "orderID": o["orderID"],
            "MID": CFG["billing_mid"]}


def charge_cnm(p):
    """A prepaid phone-card order, paid on the CNM page (nothing credited here)."""
    a, amount = account(p), dec(p.get("AMOUNT", ""))
    if not a:
        return {"O_RETURN": "2"}
    if not p.get("CARD_NO") or not p.get("CARD_PASSWD") or amount is None or amount <= 0:
        return {"O_RETURN": "1"}
    o = dict(kind="CNM", ani=a["ani"], order=order_no("CNM"), amount=amount, date=now())
    ORDERS.append(o)
    return {"O_RETURN": "0", "O_ORDER_NO": o["order"], "O_CARD_MSP": p.get("CARD_MSP", ""), "O_CARD_NO": p["CARD_NO"],
            "O_CARD_PASSWD": p["CARD_PASSWD"], "O_AMOUNT": money(amount), "O_ANI": a["ani"]}


def charge_ggl(p):
    """An in-app purchase (STATE 0) credits its product once per ORDER_NO; a cancel or refund of a
    credited order takes the credit back once."""
    a, prod = account(p), PRODUCTS.get(p.get("PRODUCT", ""))
    key = (p.get("ORDER_NO", ""), p.get("STATE", "") or "0")
    if not a:
        return {"O_RETURN": "2", "O_BALANCE": ""}
    if not prod or not key[0] or key in GGL_SEEN:
        return {"O_RETURN": "1", "O_BALANCE": money(a["balance"])}
    GGL_SEEN.add(key)
    if key[1] == "0":
        credit(a, "GGL", Decimal(prod["credit"]))
    elif (key[0], "0") in GGL_SEEN:
        credit(a, "GGL", -Decimal(prod["credit"]))
    return {"O_RETURN": "0", "O_BALANCE": money(a["balance"])}


def charge_history(p):
    a = account(p)
    return listing(a["history"][::-1] if a else [], ("REGISTDT", "CHARGE_MODE", "AMOUNT", "BALANCE"))


def sms_send(p):
    """O_CODE 0 = sent and charged the destination's SMS rate; 1 = bad enc or unknown account;
    2 = balance too low; 3 = empty message or unknown destination."""
    ani, pin, utc = p.get("ani", ""), p.get("pin", ""), p.get("utc", "")
    a = ACCOUNTS.get(ani)
    if not a or not pin or a["pin"] != pin or p.get("enc", "") != hashlib.md5((utc + ani + pin).encode()).hexdigest():
        return {"O_CODE": "1"}
    home = p.get("svc", "").lower()
    rate = RATES.get((svc(home), destination(p.get("totelnumber", ""), home)))
    if not rate or not p.get("msg", "").strip():
        return {"O_CODE": "3", "O_BALANCE": money(a["balance"])}
    cost = Decimal(rate["Rate_sms"])
    if a["balance"] < cost:
        return {"O_CODE": "2", "O_BALANCE": money(a["balance"])}
    a["balance"] -= cost
    SMS_LOG.append(dict(date=now(), ani=ani, to=p["totelnumber"], msg=p["msg"], cost=cost))
    return {"O_CODE": "0", "O_BALANCE": money(a["balance"])}


COMMANDS = {
    "CheckIn": check_in,
    "P_APP_TOKTOK_PRELOADING": preloading,
    "P_APP_TOKTOK_PREDIAL": predial,
    "checkVersion": check_version,
    "getNoticeList": notices,
    "getEventList": events,
    "P_APP_TOKTOK_AGENT": agent,
    "P_APP_TOKTOK_ANI_UPDATE": ani_update,
    "P_APP_TOKTOK_DID_INCOMING_NUM": did,
    "P_APP_TOKTOK_BALANCE_PIN": balance,
    "P_APP_TOKTOK_RECHARGE": spend_card("pin", "NEW_PIN", "PIN"),
    "P_APP_TOKTOK_RECHARGE_010PAY": spend_card("010pay", "010PAY_PIN", "010PAY"),
    "P_APP_TOKTOK_CHARGE_CAT": charge_cat,
    "P_APP_TOKTOK_CHARGE_CCD_REQ": charge_ccd,
    "P_APP_TOKTOK_CHARGE_CNM_REQ": charge_cnm,
    "P_APP_TOKTOK_CHARGE_GGL_OK": charge_ggl,
    "getChargeHistoryList": charge_history,
}
SMS_COMMANDS = {"smsSend": sms_send}
PATHS = {"/APP_COMMON_TOKTOK/api.php": COMMANDS, "/APP_SMS/api.php": SMS_COMMANDS}


def insert(db, table, rows):
    cols = list(rows[0])
    db.executemany(f"INSERT INTO {table} ({', '.join(cols)}) VALUES ({', '.join('?' * len(cols))})",
                   [[r[c] for c in cols] for r in rows])


def build_rate_db():
    """The rate DB file's bytes: SQLite, user_version 2, with the tables and columns DBAdapter reads."""
    text = ("service_country country_alpha2_code country_name_kr country_name_us country_name_cn NUMBER timezone"
            " gubun_mobile type_1 gubun_line type_2 viewset Rate_land Rate_mobile Rate_wifi_land Rate_wifi_mobile"
            " Rate_free_land Rate_free_mobile Rate_callback_land Rate_callback_mobile Rate_sms use_callback use_voice"
            " default_mode").split()
    fd, path = tempfile.mkstemp(suffix=".sqlite")
    os.close(fd)
    try:
        db = sqlite3.connect(path)
        db.executescript(
            "CREATE TABLE countrylist (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ", ".join(c + " VARCHAR(100)" for c in text) + ", seq NUMERIC);"
            "CREATE TABLE LocalCode2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, code_us VARCHAR(2), name_kr VARCHAR(32),"
            " name_us VARCHAR(32), code_num VARCHAR(10));"
            "CREATE TABLE majorContact (_id INTEGER PRIMARY KEY AUTOINCREMENT, seq NUMERIC, phone_number VARCHAR(40),"
            " kr_name VARCHAR(100), en_name VARCHAR(100), country_alpha2 VARCHAR(2));")
        # gubun_*, use_* and default_mode have no reader that tells values apart: fixed values.
        fixed = dict(gubun_mobile="mobile", gubun_line="line", use_callback="Y", use_voice="Y", default_mode="V")
        insert(db, "countrylist", [dict(COUNTRIES[r["country_alpha2_code"]], **r, **fixed) for r in RATES.values()])
        insert(db, "LocalCode2", tsv("localcodes.tsv"))
        insert(db, "majorContact", tsv("majorcontacts.tsv"))
        db.execute("PRAGMA user_version = 2")
        db.commit()
        db.close()
        with open(path, "rb") as f:
            return f.read()
    finally:
        os.remove(path)


RATE_DB = build_rate_db()
PAGES = {"/use/mode.html": "mode_ko.html", "/eng/use/mode.html": "mode_en.html"}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):  # quiet: tests read stdout and may not drain stderr
        pass

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        m = re.fullmatch(r"/RATE_DB/([^/]+)/([^/]+)/dbfile\.sqlite", self.path.split("?")[0])
        page = PAGES.get(self.path.split("?")[0])
        if m and m.group(2) == CFG["rate_db_version"]:
            self.send(200, RATE_DB, "application/octet-stream")
        elif page:
            with open(os.path.join(DATA, page), "rb") as f:
                self.send(200, f.read(), "text/html; charset=utf-8")
        else:
            self.send(404, b"not found", "text/plain")

    def do_POST(self):
        commands = PATHS.get(self.path.split("?")[0])
        if commands is None:
            return self.send(404, b"not found", "text/plain")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        p = {k: v[0].strip() if k != "msg" else v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        handler = commands.get(p.get("cmd", ""))
        with LOCK:
            reply = dict({"returnCode": 1}, **handler(p)) if handler else {"returnCode": 0, "message": "unknown cmd"}
        self.send(200, json.dumps(reply, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    server.daemon_threads = True
    print(f"listening on {server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
