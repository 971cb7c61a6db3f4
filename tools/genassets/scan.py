#!/usr/bin/env python3
"""Scans the Java sources for layout lookups: method(layoutExpr, id, ...). Prints file:line, method, layoutExpr, id expr."""
import re, os, sys, json
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "src", "main", "java")
METHODS = ["isTileHit","findGlyph","isOverGlyph","isOverGlyphAt","setClipToGlyphBounds","getGlyphLeft","hitTest","getGlyphSpanHeight","getGlyphSpanWidth"]
pat = re.compile(r'\b(' + "|".join(METHODS) + r')\s*\(')
def args(s, i):
    depth=0; cur=''; out=[]
    while i < len(s):
        c=s[i]
        if c in '([{': depth+=1
        if c in ')]}':
            if depth==0: out.append(cur.strip()); return out
            depth-=1
        if c==',' and depth==0: out.append(cur.strip()); cur=''
        else: cur+=c
        i+=1
    return out
res=[]
for dp,dn,fn in os.walk(ROOT):
    for f in fn:
        if not f.endswith(".java"): continue
        p=os.path.join(dp,f); s=open(p,encoding="utf-8",errors="replace").read()
        for m in pat.finditer(s):
            # skip declarations
            pre = s[max(0,m.start()-40):m.start()]
            if re.search(r'(boolean|void|int|short\[\])\s*$', pre): continue
            a=args(s,m.end())
            line=s.count("\n",0,m.start())+1
            res.append(dict(file=os.path.relpath(p,ROOT),line=line,m=m.group(1),args=a))
json.dump(res,open("/tmp/calls.json","w"),indent=0)
for r in res:
    print("%s:%d %s | %s"%(r['file'],r['line'],r['m']," | ".join(r['args'][:2])))
