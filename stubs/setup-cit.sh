#!/bin/sh
# Part of the CIT stand-in: writes /etc/cit/cit.ini, where the collector looks for CIT off
# Windows, naming stubs/cit, the home of the wscanvpd stand-in, as CIT's home directory.
set -e
home=$(cd "$(dirname "$0")/cit" && pwd)
mkdir -p /etc/cit
printf 'CIT_HomeDirectory=%s\nCIT_Version=2.1\n' "$home" > /etc/cit/cit.ini
echo "Wrote /etc/cit/cit.ini with CIT_HomeDirectory=$home"
