#!/bin/sh
# Test cluster setup (not part of the product): this machine plays the cluster nodes, reached
# over OpenSSH as "localhost" and "$(hostname)". "noequiv" is a node name that answers a ping but
# refuses logins. The user is put in the groups oinstall and dba, as on a cluster node. The
# stand-in CRS home stubs/crs is installed for the two nodes: the inventory pointer file and the
# inventory that name it, its registry, its daemons and the node applications of each node.
# Usage: nodes.sh start | stop
set -e
state=${CV_NODES_STATE:-/tmp/cv_nodes}
host=$(hostname)
crs_home=$(cd "$(dirname "$0")/crs" && pwd)
crs_state=${CRS_STATE_DIR:-/tmp/cv_crs}

case "$1" in
start)
    if ! command -v sshd >/dev/null || ! command -v ping >/dev/null || ! command -v ip >/dev/null; then
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server openssh-client \
            iputils-ping iproute2 procps >/dev/null
    fi
    getent hosts "$host" >/dev/null || echo "127.0.0.1 $host" >> /etc/hosts
    getent hosts noequiv >/dev/null || echo "127.0.0.2 noequiv" >> /etc/hosts
    for g in oinstall dba; do
        getent group "$g" >/dev/null || groupadd "$g"
    done
    usermod -a -G oinstall,dba "$(id -un)"
    mkdir -p "$state" /run/sshd "$HOME/.ssh"
    cp "$(dirname "$0")/os_facts" "$(dirname "$0")/storage_facts" "$state/"
    if [ ! -e /usr/sbin/vxprint ] || [ -L /usr/sbin/vxprint ]; then
        ln -sf "$(cd "$(dirname "$0")" && pwd)/vxprint" /usr/sbin/vxprint
    fi
    # Each node learns its name from the login, as CV_NODE.
    for n in localhost "$host"; do
        grep -q "^Host $n\$" "$HOME/.ssh/config" 2>/dev/null ||
            printf 'Host %s\n    SetEnv CV_NODE=%s\n' "$n" "$n" >> "$HOME/.ssh/config"
    done
    chmod 700 "$HOME/.ssh"
    [ -f "$HOME/.ssh/id_ed25519" ] || ssh-keygen -q -t ed25519 -N '' -f "$HOME/.ssh/id_ed25519"
    grep -qF "$(cat "$HOME/.ssh/id_ed25519.pub")" "$HOME/.ssh/authorized_keys" 2>/dev/null ||
        cat "$HOME/.ssh/id_ed25519.pub" >> "$HOME/.ssh/authorized_keys"
    chmod 600 "$HOME/.ssh/authorized_keys"
    ssh-keygen -A >/dev/null
    if [ -f "$state/sshd.pid" ] && kill -0 "$(cat "$state/sshd.pid")" 2>/dev/null; then
        kill "$(cat "$state/sshd.pid")"; sleep 1
    fi
    /usr/sbin/sshd -o ListenAddress=127.0.0.1 -o PidFile="$state/sshd.pid" -o AcceptEnv=CV_NODE
    for n in localhost "$host"; do
        ssh-keygen -R "$n" >/dev/null 2>&1 || true
        ssh-keyscan -t ed25519 "$n" 2>/dev/null >> "$HOME/.ssh/known_hosts"
    done
    ssh -o BatchMode=yes "$host" true

    mkdir -p /var/opt/oracle "$state/oraInventory/ContentsXML"
    echo "inventory_loc=$state/oraInventory" > /var/opt/oracle/oraInst.loc
    cat > "$state/oraInventory/ContentsXML/inventory.xml" <<XML
<?xml version="1.0"?>
<INVENTORY>
<HOME_LIST>
<HOME NAME="crs" LOC="$crs_home" CRS="true">
<NODE_LIST><NODE NAME="localhost"/><NODE NAME="$host"/></NODE_LIST>
</HOME>
</HOME_LIST>
</INVENTORY>
XML
    "$crs_home/bin/crsctl" stop crs >/dev/null
    rm -rf "$crs_state"
    mkdir -p "$crs_state"
    printf 'localhost\n%s\n' "$host" > "$crs_state/nodes"
    printf 'version=2\ntotal=262144\nused=4384\nid=1536204847\nintegrity=ok\nlocal_only=false\n' > "$crs_state/ocr"
    "$crs_home/bin/crsctl" start crs >/dev/null
    for n in localhost "$host"; do
        for app in vip ons gsd; do
            "$crs_home/bin/crs_profile" -create "ora.$n.$app" TYPE=application NODE="$n"
            "$crs_home/bin/crs_register" "ora.$n.$app"
            "$crs_home/bin/crs_start" "ora.$n.$app" >/dev/null
        done
    done
    echo "nodes up: localhost $host"
    ;;
stop)
    [ -f "$state/sshd.pid" ] && kill "$(cat "$state/sshd.pid")" && rm -f "$state/sshd.pid"
    "$crs_home/bin/crsctl" stop crs >/dev/null
    echo "nodes down"
    ;;
*)
    echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
