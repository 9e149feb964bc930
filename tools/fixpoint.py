#!/usr/bin/env python3
"""Developer tool: recomputes the pom's exclude list (files that do not compile yet, grouped by issue).
Usage: python3 tools/fixpoint.py [--keep-existing | --retry REGEX]  (run in the checkout root)
Starts from NO excludes (or the current ones with --keep-existing), compiles, excludes every file with an
error, repeats until the build compiles. Writes the block between <!-- EXCLUDES --> and <!-- /EXCLUDES -->."""
import re, subprocess, sys, os
ROOT = os.getcwd()
POM = os.path.join(ROOT, 'pom.xml')
ISSUES = [
    (r'co/selrania/android/(serviceprovider|analytics|application)/', 3, 'library core: service provider, logging, analytics, Application'),
    (r'co/selrania/android/(orm|collections)/', 4, 'ORM and collections'),
    (r'co/selrania/android/(ui|media|contacts|navigation|utils)/', 5, 'library widgets, text, media, contacts, navigation, utils'),
    (r'co/selrania/android/(mobileservices|mssns|pnssdk)/', 6, 'mobile services, map layer, push'),
    (r'com/briterio/base/model/', 7, 'API layer and data sync'),
    (r'com/briterio/(feed|cards|user)/|androidx/core/widget/', 9, 'news feed and cards'),
    (r'com/briterio/(performers|lineup|schedule|calendar)/', 10, 'lineup, schedule, calendar, artists, favourites'),
    (r'com/briterio/(musicplayer|playlist|albums|spotifyradio)/', 11, 'music player, radio, playlists, albums'),
    (r'com/briterio/spotify/|com/briterio/identityproviders/Spotify', 12, 'Spotify connection'),
    (r'com/briterio/(facebookconnect|profile|syncfavorites)/|com/briterio/identityproviders/Facebook', 13, 'Facebook, profile, settings, favourites sync'),
    (r'com/briterio/(fullmap|basicmap|pois|explore)/', 14, 'maps, places, explore'),
    (r'com/briterio/(practical|sponsors|search|credits)/', 15, 'practical info, sponsors, search, credits'),
    (r'com/briterio/(ticketscanner|tickettypes)/', 16, 'tickets'),
    (r'', 8, 'app shell and start'),
]
def issue_of(path):
    for rx, n, t in ISSUES:
        if re.search(rx, path): return n
def write(excl):
    pom = open(POM).read()
    groups = {}
    for p in sorted(excl): groups.setdefault(issue_of(p), []).append(p)
    out = ['<!-- EXCLUDES: first-commit files that do not compile yet, each group waiting for the named issue -->']
    for rx, n, t in sorted(ISSUES, key=lambda x: x[1]):
        if n in groups:
            out.append('                    <!-- issue %d: %s -->' % (n, t))
            out += ['                    <exclude name="%s"/>' % p for p in groups[n]]
    block = '\n'.join(out) + '\n                    <!-- /EXCLUDES -->'
    pom = re.sub(r'<!-- EXCLUDES.*?<!-- /EXCLUDES -->|<!-- EXCLUDES -->', lambda m: block, pom, flags=re.S)
    open(POM, 'w').write(pom)
def current():
    return set(re.findall(r'<exclude name="([^"]+)"/>', open(POM).read()))
def build():
    r = subprocess.run(['mvn', '-B', '-o', '-q', 'compile', '-Dmaven.compiler.maxerrs=100000'], capture_output=True, text=True)
    log = r.stdout + r.stderr
    files = set()
    for m in re.finditer(r'/target/sources/([^\s:]+\.(?:kt|java))', log):
        files.add(m.group(1))
    return r.returncode, files, log
if '--retry' in sys.argv:
    rx = re.compile(sys.argv[sys.argv.index('--retry') + 1])
    excl = {p for p in current() if not rx.search(p)}
else:
    excl = current() if '--keep-existing' in sys.argv else set()
for i in range(30):
    write(excl)
    rc, files, log = build()
    new = {f for f in files if os.path.exists(os.path.join(ROOT, 'src/main/java', f))}
    print('round', i, 'rc', rc, 'excluded', len(excl), 'new errors in', len(new), flush=True)
    if rc == 0: break
    if not new:
        print(log[-3000:]); break
    excl |= new
