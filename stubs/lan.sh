#!/bin/bash
# Stand-in LAN for the program and its tests (not part of the program): network namespaces
# joined by a bridge, with no route out. Usage, as root: stubs/lan.sh CMD...
#   landas-pc  the PC, 198.51.100.10/24; routes only for its subnet and 255.255.255.255.
#   landas-a   LAN-DAS stand-in (LanDas.java) in the PC's subnet, 198.51.100.21.
#   landas-b/c LAN-DAS stand-ins in another subnet, 203.0.113.7 and 203.0.113.8.
# CMD runs in landas-pc with stubs/browser first on PATH; $BROWSER_LOG is the browser stand-in's
# log. On exit the devices stop and the namespaces go. Nothing is written to standard output.
stubs=$(cd "$(dirname "$0")" && pwd)
logs=$(mktemp -d /tmp/landas.XXXXXX)
export BROWSER_LOG=$logs/browser.log
devices="landas-a landas-b landas-c"

clean() {
  for ns in $devices; do ip netns pids $ns 2>/dev/null | xargs -r kill 2>/dev/null; done
  for ns in landas-pc $devices landas-sw; do ip netns del $ns 2>/dev/null; done
}

host() { # namespace address/prefix
  ip netns add $1
  ip -n $1 link set lo up
  ip link add eth0 netns $1 type veth peer name $1 netns landas-sw
  ip -n landas-sw link set $1 master br0 up
  ip -n $1 addr add $2 dev eth0
  ip -n $1 link set eth0 up
  ip netns exec $1 sysctl -qw net.ipv4.conf.all.rp_filter=0 net.ipv4.conf.eth0.rp_filter=0
}

device() { # namespace address host group
  host $1 $2/24
  ip -n $1 route add default dev eth0
  ip netns exec $1 java "$stubs/LanDas.java" $2 $3 $4 > "$logs/$1.log" 2>&1 &
}

clean
trap clean EXIT
ip netns add landas-sw
ip -n landas-sw link add br0 type bridge
ip -n landas-sw link set br0 up
host landas-pc 198.51.100.10/24
ip -n landas-pc route add 255.255.255.255/32 dev eth0
device landas-a 198.51.100.21 DAS-A GroupA
device landas-b 203.0.113.7 DAS-B GroupB
device landas-c 203.0.113.8 DAS-C GroupC
for ns in $devices; do
  for i in $(seq 120); do grep -q listening "$logs/$ns.log" 2>/dev/null && break; sleep 0.5; done
done

ip netns exec landas-pc env PATH="$stubs/browser:$PATH" "$@" <&0 &
child=$!
trap 'kill $child' TERM INT
wait $child
