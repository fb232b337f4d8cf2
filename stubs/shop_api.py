#!/usr/bin/env python3
"""Stand-in for the shop's mobile API (/api/app/*), for runs and tests of the app. Not the real server.

Everything lives in memory, seeded from shop.json beside this file; product images are served from img/.
Start:  python3 stubs/shop_api.py [PORT]      (PORT 0 or absent = a free port)
stdout: `READY http://127.0.0.1:<port>` once listening, then `SMS <phone> <code>` for each OTP sent.
The shop team's side (no auth): POST /admin/approve {phone}, POST /admin/kyc {phone, mode: nid|nid_video},
POST /admin/price-check {phone, approve, reason} -> {ok: true}, or 404 for an unknown phone.
"""
import json
import os
import re
import secrets
import struct
import sys
import threading
import time
import traceback
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "shop.json"), encoding="utf-8") as f:
    SEED = json.load(f)
SHOP, RULES, CHECKS = SEED["shop"], SEED["rules"], SEED["priceCheck"]
OTP_WAIT = SHOP.get("otpWaitSeconds", 30)
DHAKA = timezone(timedelta(hours=6))
PREFIX = "/api/app"
LOCK = threading.Lock()

CATS = {}                      # category id -> category, at any depth


def _index(cats):
    for c in cats:
        CATS[c["id"]] = c
        _index(c.get("children", []))


_index(SEED["categories"])
PRODUCTS = {p["id"]: p for p in SEED["products"]}
for _p in PRODUCTS.values():
    _p.setdefault("variants", [])

CUSTOMERS = {}                 # id -> customer dict (with password, otp, kyc, check)
TOKENS = {}                    # token -> customer id
ORDERS = []                    # oldest first
COUNTER = {"customer": 0, "order": 1000, "kyc": 0}


class Fail(Exception):
    def __init__(self, status, message, **extra):
        super().__init__(message)
        self.status, self.body = status, {"error": message, **extra}


# ---- formatting, the way the app's Fmt shows it ----
def bn(s):
    return "".join("০১২৩৪৫৬৭৮৯"[ord(c) - 48] if "0" <= c <= "9" else c for c in str(s))


def num(n):
    a = int(abs(n) * 100 + 0.5) / 100
    whole = int(a)
    frac = int((a - whole) * 100 + 0.5)
    w = str(whole)
    if len(w) > 3:
        rest, groups = w[:-3], []
        while rest:
            groups.insert(0, rest[-2:])
            rest = rest[:-2]
        w = ",".join(groups) + "," + w[-3:]
    fs = "" if frac == 0 else "." + (str(frac // 10) if frac % 10 == 0 else "%02d" % frac)
    return bn(("-" if n < 0 else "") + w + fs)


def tk(n):
    return "৳" + num(n)


def qty_label(q, unit, size):
    if unit and size and size > 1 and q % size == 0:
        return f"{bn(q // size)} {unit} ({bn(q)} পিস)"
    return f"{bn(q)} পিস"


def money(x):
    if x is None:
        return None
    x = round(float(x), 2)
    return int(x) if x.is_integer() else x


def now_iso():
    return datetime.now(DHAKA).isoformat(timespec="seconds")


# ---- request parsing ----
def parse_multipart(ctype, body):
    m = re.search(r'boundary="?([^";]+)"?', ctype or "")
    if not m or "multipart/form-data" not in ctype:
        raise Fail(400, "ফাইল পাঠানোর ধরন ঠিক নেই")
    texts, files = {}, []
    for part in body.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.removeprefix(b"\r\n").partition(b"\r\n\r\n")
        data = data.removesuffix(b"\r\n")
        headers = {}
        for line in head.decode("utf-8", "replace").split("\r\n"):
            k, _, v = line.partition(":")
            headers[k.strip().lower()] = v.strip()
        disp = headers.get("content-disposition", "")
        name = re.search(r'\bname="([^"]*)"', disp)
        filename = re.search(r'filename="([^"]*)"', disp)
        if not name:
            continue
        if filename:
            files.append({"field": name.group(1), "filename": filename.group(1),
                          "type": headers.get("content-type"), "data": data})
        else:
            texts[name.group(1)] = data.decode("utf-8", "replace")
    return texts, files


def image_size(b):
    """(width, height) from a PNG or JPEG header, or None."""
    if b[:8] == b"\x89PNG\r\n\x1a\n" and b[12:16] == b"IHDR":
        return struct.unpack(">II", b[16:24])
    if b[:2] != b"\xff\xd8":
        return None
    i = 2
    while i + 9 < len(b):
        if b[i] != 0xFF:
            i += 1
            continue
        marker = b[i + 1]
        if marker == 0xFF:
            i += 1
        elif marker in (0x01, 0xD8) or 0xD0 <= marker <= 0xD7:
            i += 2
        elif 0xC0 <= marker <= 0xCF and marker not in (0xC4, 0xC8, 0xCC):
            h, w = struct.unpack(">HH", b[i + 5:i + 9])
            return w, h
        else:
            i += 2 + struct.unpack(">H", b[i + 2:i + 4])[0]
    return None


class Req:
    def __init__(self, handler, body, query, args):
        self.h, self.body, self.args = handler, body, args
        self.query = {k: v[-1] for k, v in parse_qs(query).items()}
        self.host = handler.headers.get("Host") or "127.0.0.1:%d" % handler.server.server_port
        auth = handler.headers.get("Authorization") or ""
        self.token = auth[7:].strip() if auth.lower().startswith("bearer ") else None
        self.customer = CUSTOMERS.get(TOKENS.get(self.token))

    def json(self):
        try:
            data = json.loads(self.body or b"{}")
        except ValueError:
            raise Fail(400, "অনুরোধটি পড়া যায়নি")
        if not isinstance(data, dict):
            raise Fail(400, "অনুরোধটি পড়া যায়নি")
        return data

    def form(self):
        return parse_multipart(self.h.headers.get("Content-Type"), self.body)

    def me(self):
        if not self.customer:
            raise Fail(401, "আবার লগইন করুন")
        return self.customer

    def img(self, name):
        return f"http://{self.host}/img/{name}" if name else None


ROUTES = []


def route(method, pattern):
    def deco(fn):
        ROUTES.append((method, re.compile(pattern + "$"), fn))
        return fn
    return deco


def text(d, k):
    v = d.get(k)
    return v.strip() if isinstance(v, str) else ""


# ---- customers ----
def customer_json(c):
    return {k: c[k] for k in ("id", "name", "phone", "buyerType", "status", "shopName", "shopAddress",
                              "note", "showPrice", "needsOtp")}


def by_phone(phone):
    return next((c for c in CUSTOMERS.values() if c["phone"] == phone), None)


def new_token(c):
    t = secrets.token_hex(24)
    TOKENS[t] = c["id"]
    return t


def send_otp(c):
    c["otp"] = "%06d" % secrets.randbelow(1000000)
    c["otpSentAt"] = time.time()
    print(f"SMS {c['phone']} {c['otp']}", flush=True)


def otp_wait_left(c):
    return max(0, int(c["otpSentAt"] + OTP_WAIT - time.time() + 0.999))


def shows_price(c):
    return bool(c and c["showPrice"])


@route("POST", "/auth/signup")
def signup(r):
    d = r.json()
    name, phone, password, kind = text(d, "name"), text(d, "phone"), d.get("password") or "", text(d, "buyerType")
    if not name or not phone or not password:
        raise Fail(400, "নাম, ফোন নম্বর ও পাসওয়ার্ড দিন")
    if kind not in ("shop", "reseller", "both"):
        raise Fail(400, "আপনি কী ধরনের ক্রেতা তা বেছে নিন")
    if by_phone(phone):
        raise Fail(409, "এই ফোন নম্বরে আগেই অ্যাকাউন্ট আছে")
    COUNTER["customer"] += 1
    c = {"id": COUNTER["customer"], "name": name, "phone": phone, "password": password, "buyerType": kind,
         "status": "pending", "shopName": text(d, "shopName") or None, "shopAddress": text(d, "shopAddress") or None,
         "note": None, "showPrice": False, "needsOtp": True, "attribution": d.get("attribution"),
         "kyc": None, "check": {"state": "none", "reason": None}}
    CUSTOMERS[c["id"]] = c
    send_otp(c)
    return {"token": new_token(c), "customer": customer_json(c)}


@route("POST", "/auth/login")
def login(r):
    d = r.json()
    c = by_phone(text(d, "phone"))
    if not c or c["password"] != d.get("password"):
        raise Fail(401, "ফোন নম্বর বা পাসওয়ার্ড ভুল")
    return {"token": new_token(c), "customer": customer_json(c)}


@route("GET", "/auth/otp")
def otp_wait(r):
    return {"retryIn": otp_wait_left(r.me())}


@route("POST", "/auth/otp")
def otp(r):
    c, d = r.me(), r.json()
    if d.get("action") == "send":
        left = otp_wait_left(c)
        if left:
            raise Fail(429, f"{bn(left)} সেকেন্ড পরে আবার কোড চাইতে পারবেন", retryIn=left)
        send_otp(c)
        return {"retryIn": OTP_WAIT}
    if d.get("action") == "verify":
        if text(d, "code") != c["otp"]:
            raise Fail(400, "কোডটি ভুল, আবার দেখুন")
        c["needsOtp"] = False
        return {"customer": customer_json(c)}
    raise Fail(400, "অনুরোধটি পড়া যায়নি")


@route("POST", "/auth/logout")
def logout(r):
    r.me()
    TOKENS.pop(r.token, None)
    return {"ok": True}


@route("POST", "/account/delete")
def delete_account(r):
    c, d = r.me(), r.json()
    if text(d, "phone") != c["phone"] or d.get("password") != c["password"]:
        raise Fail(403, "ফোন নম্বর বা পাসওয়ার্ড মেলেনি")
    del CUSTOMERS[c["id"]]
    for t in [t for t, cid in TOKENS.items() if cid == c["id"]]:
        del TOKENS[t]
    return {"ok": True}


@route("GET", "/me")
def me(r):
    return {"customer": customer_json(r.me())}


@route("POST", "/me")
def update_me(r):
    c, d = r.me(), r.json()
    if "name" in d and not text(d, "name"):
        raise Fail(400, "নাম দিন")
    for k in ("name", "shopName", "shopAddress", "note"):
        if k in d:
            c[k] = text(d, k) or None
    if d.get("buyerType") in ("shop", "reseller", "both"):
        c["buyerType"] = d["buyerType"]
    return {"customer": customer_json(c)}


@route("GET", "/config")
def config(r):
    out = {"shop": {"name": SHOP["name"], "logo": r.img(SHOP.get("logo")), "contact": SHOP.get("contact")},
           "rules": RULES}
    if r.customer:
        out["customer"] = customer_json(r.customer)
    return out


# ---- catalogue ----
def cat_ids(cid):
    ids = {cid}
    for ch in CATS[cid].get("children", []):
        ids |= cat_ids(ch["id"])
    return ids


def in_stock(p):
    return p["stock"] > 0 and (not p["variants"] or any(v["stock"] > 0 for v in p["variants"]))


def unit_price(p, v, qty):
    """The lowest tier price reached by qty, starting from the variant's price or else the product's."""
    base = v["price"] if v and v.get("price") is not None else p["price"]
    for t in p["tiers"]:
        if qty >= t["minQty"] and t["price"] < base:
            base = t["price"]
    return base


def card(p, r, show):
    out = {"id": p["id"], "name": p["name"], "image": r.img(p["images"][0] if p["images"] else None),
           "category": CATS[p["category"]]["name"], "inStock": in_stock(p), "packUnit": p["packUnit"],
           "packSize": p["packSize"], "minQty": p["minQty"], "step": p["step"], "hasVariants": bool(p["variants"]),
           "price": None, "mrp": None, "bestPrice": None}
    if show:
        out.update(price=money(p["price"]), mrp=money(p["mrp"]),
                   bestPrice=money(min((t["price"] for t in p["tiers"]), default=None)))
        if p["mrp"] and p["mrp"] > p["price"]:
            out["profit"] = "প্রতি পিসে লাভ " + tk(p["mrp"] - p["price"])
    return out


def sorted_products(sort, cat=None, q=""):
    items = [p for p in PRODUCTS.values()
             if (cat is None or p["category"] in cat) and q.lower() in p["name"].lower()]
    if sort == "new":       # the seed's ids grow as products are added
        return sorted(items, key=lambda p: -p["id"])
    return sorted(items, key=lambda p: (-p["sold"], p["id"]))


def category_json(c, r):
    return {"id": c["id"], "name": c["name"], "nameBn": c.get("nameBn", ""), "image": r.img(c.get("image")),
            "count": sum(1 for p in PRODUCTS.values() if p["category"] in cat_ids(c["id"])),
            "children": [category_json(ch, r) for ch in c.get("children", [])]}


@route("GET", "/categories")
def categories(r):
    return {"categories": [category_json(c, r) for c in SEED["categories"]]}


def int_arg(r, k, default):
    try:
        return max(1, int(r.query.get(k, default)))
    except ValueError:
        raise Fail(400, "অনুরোধটি পড়া যায়নি")


@route("GET", "/products")
def products(r):
    page, limit = int_arg(r, "page", 1), min(100, int_arg(r, "limit", 20))
    cat = None
    if r.query.get("category"):
        cid = int_arg(r, "category", 0)
        if cid not in CATS:
            raise Fail(404, "ক্যাটাগরি পাওয়া যায়নি")
        cat = cat_ids(cid)
    items = sorted_products(r.query.get("sort", "popular"), cat, r.query.get("q", "").strip())
    show = shows_price(r.customer)
    chunk = items[(page - 1) * limit:page * limit]
    return {"products": [card(p, r, show) for p in chunk], "page": page, "hasMore": page * limit < len(items)}


@route("GET", r"/products/(\d+)")
def product(r):
    p = PRODUCTS.get(int(r.args[0]))
    if not p:
        raise Fail(404, "প্রোডাক্টটি পাওয়া যায়নি")
    show = shows_price(r.customer)
    out = card(p, r, show)
    out.update(images=[r.img(i) for i in p["images"]], description=p.get("description") or "", code=p.get("code"),
               tiers=[{"minQty": t["minQty"], "price": money(t["price"])} for t in p["tiers"]] if show else [],
               variants=[{"id": v["id"], "label": v["label"], "inStock": v["stock"] > 0,
                          "price": money(v.get("price")) if show else None} for v in p["variants"]])
    related = [x for x in sorted_products("popular", {p["category"]}) if x["id"] != p["id"]][:6]
    return {"product": out, "related": [card(x, r, show) for x in related]}


def order_json(o, r):
    return {"id": o["id"], "orderNo": o["orderNo"], "status": o["status"], "total": o["total"],
            "delivery": o["delivery"], "createdAt": o["createdAt"],
            "items": [dict(i, image=r.img(i["image"])) for i in o["items"]]}


@route("GET", "/home")
def home(r):
    show = shows_price(r.customer)
    out, sections = {}, []
    for key, field, title in (("popular", "popular", "বেশি বিক্রিত"), ("new", "newArrivals", "নতুন এসেছে")):
        items = sorted_products(key)
        cards = [card(p, r, show) for p in items[:6]]
        out[field], out[key + "More"] = cards, len(items) > 6
        sections.append({"key": key, "title": title, "sort": key, "items": cards, "more": len(items) > 6})
    out["sections"] = sections
    mine = [o for o in ORDERS if r.customer and o["customerId"] == r.customer["id"]]
    if mine:
        last = mine[-1]
        out["reorder"] = {"orderNo": last["orderNo"], "total": last["total"], "createdAt": last["createdAt"],
                          "items": [{"productId": i["productId"], "name": i["name"], "qty": i["qty"],
                                     "image": r.img(i["image"])} for i in last["items"]]}
    return out


# ---- cart and orders ----
def quote(c, items, area, r):
    show = shows_price(c)
    lines, problems, subtotal, saved = [], [], 0, 0
    if not items:
        problems.append("কার্টে কিছু নেই")
    for it in items if isinstance(items, list) else []:
        pid, vid = it.get("productId"), it.get("variantId")
        try:
            qty = int(it.get("qty") or 0)
        except (TypeError, ValueError):
            qty = 0
        p = PRODUCTS.get(pid)
        line = {"productId": pid, "variantId": vid, "qty": qty, "name": p["name"] if p else "",
                "image": r.img(p["images"][0] if p and p["images"] else None), "variantLabel": None,
                "qtyLabel": qty_label(qty, p and p["packUnit"], p and p["packSize"])}
        lines.append(line)
        if not p:
            line["problem"] = "প্রোডাক্টটি আর পাওয়া যায় না"
            problems.append(line["problem"])
            continue
        v = next((x for x in p["variants"] if x["id"] == vid), None)
        if v:
            line["variantLabel"] = v["label"]
        if (vid is not None and not v) or (vid is None and p["variants"]):
            problem = "ধরনটি পাওয়া যায়নি" if vid is not None else "একটি ধরন বেছে নিন"
        elif p["stock"] <= 0 or (v and v["stock"] <= 0):
            problem = "স্টকে নেই"
        elif qty < p["minQty"]:
            problem = "কমপক্ষে " + qty_label(p["minQty"], p["packUnit"], p["packSize"]) + " নিতে হবে"
        elif qty % p["step"]:
            problem = qty_label(p["step"], p["packUnit"], p["packSize"]) + " করে নিতে হবে"
        else:
            problem = None
        base = v["price"] if v and v.get("price") is not None else p["price"]
        unit = unit_price(p, v, qty)
        if show:
            line.update(basePrice=money(base), unitPrice=money(unit), lineTotal=money(unit * qty),
                        saved=money((base - unit) * qty))
            nxt = min((t for t in p["tiers"] if t["minQty"] > qty and t["price"] < unit),
                      key=lambda t: t["minQty"], default=None)
            if nxt:
                line["next"] = {"addQty": nxt["minQty"] - qty, "price": money(nxt["price"])}
        if problem:
            line["problem"] = problem
            problems.append(f"{p['name']}: {problem}")
        else:
            subtotal += unit * qty
            saved += (base - unit) * qty
    if not show:
        return {"lines": lines, "subtotal": None, "saved": None, "delivery": None, "total": None, "minOrder": 0,
                "ok": not problems, "problems": problems, "pricesHidden": True}
    delivery = RULES["deliveryOutside"] if area == "outside" else RULES["deliveryInside"]
    if RULES["freeDeliveryAbove"] and subtotal >= RULES["freeDeliveryAbove"]:
        delivery = 0
    kind = c["buyerType"]
    min_order = {"shop": RULES["minOrderShop"], "reseller": RULES["minOrderReseller"]}.get(
        kind, min(RULES["minOrderShop"], RULES["minOrderReseller"]))
    if subtotal < min_order:
        problems.append(f"সর্বনিম্ন অর্ডার {tk(min_order)} — আরও {tk(min_order - subtotal)}-এর পণ্য যোগ করুন")
    return {"lines": lines, "subtotal": money(subtotal), "saved": money(saved), "delivery": money(delivery),
            "total": money(subtotal + delivery), "minOrder": money(min_order), "ok": not problems,
            "problems": problems, "pricesHidden": False}


@route("POST", "/cart/quote")
def cart_quote(r):
    c, d = r.me(), r.json()
    return {"quote": quote(c, d.get("items"), d.get("area"), r)}


@route("POST", "/orders")
def place_order(r):
    c, d = r.me(), r.json()
    if c["status"] != "approved":
        raise Fail(403, "আপনার অ্যাকাউন্ট এখনো অনুমোদন হয়নি")
    q = quote(c, d.get("items"), d.get("area"), r)
    if not q["ok"]:
        raise Fail(400, q["problems"][0])
    if not text(d, "name") or not text(d, "phone") or not text(d, "address"):
        raise Fail(400, "নাম, ফোন নম্বর ও ঠিকানা দিন")
    COUNTER["order"] += 1
    n = COUNTER["order"]
    items = []
    for ln in q["lines"]:
        p = PRODUCTS[ln["productId"]]
        p["sold"] += ln["qty"]
        items.append({"productId": p["id"], "name": p["name"], "qty": ln["qty"], "price": ln.get("unitPrice"),
                      "image": p["images"][0] if p["images"] else None, "variant": ln["variantLabel"]})
    ORDERS.append({"id": str(n), "orderNo": f"ZV-{n}", "customerId": c["id"], "status": "new",
                   "createdAt": now_iso(), "area": "outside" if d.get("area") == "outside" else "inside",
                   "name": text(d, "name"), "phone": text(d, "phone"), "address": text(d, "address"),
                   "note": text(d, "note"), "subtotal": q["subtotal"], "delivery": q["delivery"],
                   "total": q["total"], "items": items})
    return {"order": {"orderNo": f"ZV-{n}"}}


@route("GET", "/orders")
def orders(r):
    c = r.me()
    return {"orders": [order_json(o, r) for o in reversed(ORDERS) if o["customerId"] == c["id"]]}


# ---- KYC ----
def kyc_json(k):
    if not k:
        return None
    out = {"id": k["id"], "mode": k["mode"], "status": k["status"], "note": k["note"]}
    if k["mode"] == "nid_video":
        out["challenge"] = {"code": k["code"], "steps": ["blink", "left"]}
    return out


def open_kyc(c):
    k = c["kyc"]
    if not k or k["status"] not in ("requested", "redo"):
        raise Fail(409, "এখন পরিচয় যাচাইয়ের কিছু বাকি নেই")
    return k


def files_named(files, field):
    return [f for f in files if f["field"] == field and f["data"]]


@route("GET", "/kyc")
def kyc(r):
    return {"kyc": kyc_json(r.me()["kyc"])}


@route("POST", "/kyc/nid")
def kyc_nid(r):
    k = open_kyc(r.me())
    texts, files = r.form()
    front, back = files_named(files, "nidFront"), files_named(files, "nidBack")
    if not front or not back:
        raise Fail(400, "এনআইডির দুই পাশের ছবি দিন")
    size = image_size(front[0]["data"])
    try:
        code = json.loads(texts.get("barcode") or "{}")
    except ValueError:
        code = {}
    read = isinstance(code, dict) and code.get("read") is True
    fields = {"name": "", "nidNumber": "", "dob": "", "address": ""}
    if read:
        fields.update({k_: str(code.get(k_) or "") for k_ in ("name", "nidNumber", "dob")})
    k["photos"] = {"front": len(front[0]["data"]), "back": len(back[0]["data"])}
    return {"fields": fields, "isNid": None if size is None else size[0] > size[1], "limited": not read}


@route("POST", "/kyc/details")
def kyc_details(r):
    k, d = open_kyc(r.me()), r.json()
    if not text(d, "nidNumber"):
        raise Fail(400, "এনআইডি নম্বর দিন")
    k["fields"] = {f: text(d, f) for f in ("name", "nidNumber", "dob", "address")}
    # With a selfie to come the KYC stays open, so a closed camera means starting again.
    if k["mode"] != "nid_video":
        k["status"] = "submitted"
    return {"kyc": kyc_json(k)}


@route("POST", "/kyc/selfie")
def kyc_selfie(r):
    k = r.me()["kyc"]
    if not k or k["mode"] != "nid_video" or k["status"] not in ("requested", "redo"):
        raise Fail(409, "এখন সেলফি লাগবে না")
    _, files = r.form()
    if not files_named(files, "selfie"):
        raise Fail(400, "সেলফি দিন")
    k["status"] = "submitted"
    return {"kyc": kyc_json(k)}


@route("POST", "/kyc")
def kyc_submit(r):
    k = open_kyc(r.me())
    texts, files = r.form()
    if not text(texts, "nidNumber"):
        raise Fail(400, "এনআইডি নম্বর দিন")
    if not all(files_named(files, f) for f in ("nidFront", "nidBack", "video")):
        raise Fail(400, "এনআইডির দুই পাশের ছবি ও ভিডিও দিন")
    k["fields"] = {"nidNumber": text(texts, "nidNumber")}
    k["checks"] = texts.get("checks")
    k["status"] = "submitted"
    return {"kyc": kyc_json(k)}


# ---- price check ----
def check_json(c):
    kind = "reseller" if c["buyerType"] == "reseller" else "shop"
    s = CHECKS[kind]
    return {"kind": kind, "state": c["check"]["state"], "cameraOnly": s["cameraOnly"], "maxPhotos": s["maxPhotos"],
            "instructions": s["instructions"], "reason": c["check"]["reason"],
            "whatsapp": SHOP.get("whatsapp"), "whatsappLink": SHOP.get("whatsappLink")}


@route("GET", "/price-check")
def price_check(r):
    return {"check": check_json(r.me())}


@route("POST", "/price-check")
def send_price_check(r):
    c = r.me()
    s = check_json(c)
    texts, files = r.form()
    photos, link = files_named(files, "photo"), text(texts, "link")
    if c["check"]["state"] == "approved":
        raise Fail(409, "আপনি আগেই দাম দেখতে পারছেন")
    if not photos and not link:
        raise Fail(400, "ছবি বা লিংক দিন")
    if len(photos) > s["maxPhotos"]:
        raise Fail(400, f"সর্বোচ্চ {bn(s['maxPhotos'])}টা ছবি দেওয়া যাবে")
    if s["cameraOnly"] and not photos:
        raise Fail(400, "ক্যামেরা দিয়ে তোলা ছবি দিন")
    c["check"] = {"state": "submitted", "reason": None, "photos": len(photos), "link": link,
                  "camera": texts.get("camera") == "1", "note": text(texts, "note"), "at": now_iso()}
    return {"check": check_json(c)}


# ---- the shop team's side (no auth) ----
def admin_customer(d):
    c = by_phone(text(d, "phone"))
    if not c:
        raise Fail(404, "এই ফোন নম্বরে কোনো গ্রাহক নেই")
    return c


@route("POST", "/admin/approve")
def admin_approve(r):
    admin_customer(r.json())["status"] = "approved"
    return {"ok": True}


@route("POST", "/admin/kyc")
def admin_kyc(r):
    d = r.json()
    c = admin_customer(d)
    if d.get("mode") not in ("nid", "nid_video"):
        raise Fail(400, "mode: nid বা nid_video")
    COUNTER["kyc"] += 1
    c["kyc"] = {"id": "K%d" % COUNTER["kyc"], "mode": d["mode"], "status": "requested", "note": None,
                "code": "%04d" % secrets.randbelow(10000)}
    return {"ok": True}


@route("POST", "/admin/price-check")
def admin_price_check(r):
    d = r.json()
    c = admin_customer(d)
    ok = d.get("approve") is True
    c["check"] = dict(c["check"], state="approved" if ok else "rejected",
                      reason=None if ok else (text(d, "reason") or None))
    c["showPrice"] = ok
    return {"ok": True}


# ---- HTTP ----
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            out = bytearray()
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass        # trailers
                    return bytes(out)
                out += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n > 0 else b""

    def serve(self, method):
        try:
            body = self.read_body()
            url = urlsplit(self.path)
            if method == "GET" and url.path.startswith("/img/"):
                return self.send_image(os.path.basename(unquote(url.path)))
            # App routes live under /api/app, the shop team's routes under /admin at the root.
            app = url.path.startswith(PREFIX + "/")
            path = url.path[len(PREFIX):] if app else url.path
            if app == path.startswith("/admin/"):
                path = ""
            matched = [(m, rx.match(path), fn) for m, rx, fn in ROUTES if rx.match(path)]
            hit = next(((mt, fn) for m, mt, fn in matched if m == method), None)
            if not hit:
                raise Fail(405, "এই অনুরোধ এখানে চলে না") if matched else Fail(404, "পাওয়া যায়নি")
            with LOCK:
                status, data = 200, hit[1](Req(self, body, url.query, hit[0].groups()))
        except Fail as e:
            status, data = e.status, e.body
        except Exception:
            traceback.print_exc()
            status, data = 500, {"error": "সার্ভারে সমস্যা হয়েছে"}
            self.close_connection = True
        self.send(status, json.dumps(data, ensure_ascii=False).encode(), "application/json; charset=utf-8")

    def send_image(self, name):
        path = os.path.join(HERE, "img", name)
        if not name.endswith(".png") or not os.path.isfile(path):
            raise Fail(404, "ছবি পাওয়া যায়নি")
        with open(path, "rb") as f:
            self.send(200, f.read(), "image/png")

    def send(self, status, data, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print(f"READY http://127.0.0.1:{server.server_port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
